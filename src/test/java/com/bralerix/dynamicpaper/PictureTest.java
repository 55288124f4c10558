/*
 * Tests the picture tab of MainActivity and PicActivity against a local SiteServer that serves
 * files from DATA. The server is started once for the class, and tests that need other data
 * restart it on another directory, then restart it on DATA in finally. openPictureTab switches
 * MainActivity to the tab, grid reaches a category page's list through the pager's fragment, and
 * drag feeds touch streams that trigger pull-to-refresh and load-more. TestUtil.idleUntil waits
 * for background loads to land, and results are read through Robolectric shadows: toasts, dialogs,
 * popups, started intents and the wallpaper.
 */
package com.bralerix.dynamicpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.ImageDecoder;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bralerix.dynamicpaper.activity.PicActivity;
import com.bralerix.dynamicpaper.widget.BottomDialog;
import com.bralerix.dynamicpaper.widget.LoadingView;
import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.stream.Stream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowImageDecoder;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import site.SiteServer;

/**
 * The picture tab against the stand-in site: categories and picker, a category's grid, a picture
 * and its actions.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@Config(shadows = PictureTest.FileImageDecoder.class)
public class PictureTest {
    /**
     * Directory the SiteServer serves, resolved against the working directory of the test run;
     * tests either serve it directly or copy from it.
     */
    private static final File DATA = new File("stubs/site/data");
    /**
     * Shared by all tests through this static field; any test that restarts the server must store
     * the new instance here so that stopSite stops the running one.
     */
    private static SiteServer site;

    /**
     * Robolectric's legacy graphics lack SDK 35's ImageDecoder.nCreate(FileDescriptor, long, ...),
     * which MediaStore.Images.Media.insertImage reaches: read the file as a stream, as they can.
     */
    @Implements(ImageDecoder.class)
    public static class FileImageDecoder extends ShadowImageDecoder {
        /**
         * Opens a stream on the same descriptor and hands it to the stream-based nCreate with a
         * 16384-byte buffer; length is not used, so decoding reads from the descriptor's current
         * position onward.
         */
        @Implementation
        protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation, ImageDecoder.Source src)
                throws IOException {
            return nCreate(new FileInputStream(fd), new byte[16384], preferAnimation, src);
        }
    }

    @BeforeClass
    public static void startSite() throws Exception {
        site = SiteServer.start(DATA);
    }

    @AfterClass
    public static void stopSite() {
        site.stop();
    }

    /**
     * Clicking rb_find switches MainActivity to the picture tab, and idling the main looper lets
     * the posted work run before the test looks up views.
     */
    private static MainActivity openPictureTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rb_find).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** The grid of the picture tab's page; the pager makes the current page and its neighbours. */
    private static RecyclerView grid(MainActivity main, int page) {
        ViewPager pager = main.findViewById(R.id.vp_classes);
        // Callers first make page current or keep it beside the current one, so instantiateItem
        // hands back a fragment the pager already made and getView is not null.
        return ((Fragment) pager.getAdapter().instantiateItem(pager, page)).getView().findViewById(R.id.rv_paper);
    }

    /** A picture from the site, not the square placeholder: the stub's pictures are 60 x 100. */
    private static boolean showsPicture(ImageView view) {
        Drawable drawable = view.getDrawable();
        // A portrait drawable counts as a site picture: 60 x 100 gives height 100 > width 60,
        // while a square placeholder has equal sides and a missing drawable is null.
        return drawable != null && drawable.getIntrinsicHeight() > drawable.getIntrinsicWidth();
    }

    private static boolean thumbnailShown(RecyclerView grid, int position) {
        // A row that is not laid out has no holder and counts as not shown, so idleUntil keeps
        // waiting.
        RecyclerView.ViewHolder item = grid.findViewHolderForAdapterPosition(position);
        return item != null && showsPicture(item.itemView.findViewById(R.id.iv_pic));
    }

    private static void drag(View view, float fromY, float toY) {
        // Builds a 1.1 s gesture at x = 100: a down at fromY, ten moves each a tenth of the way,
        // then an up at toY at t + 1100 ms. For drag(grid, 300, 50) the moves go 275, 250 and on
        // to 50, an upward swipe; for drag(refresh, 50, 600) they go 105, 160 and on to 600, a
        // pull down.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, 100, fromY + (toY - fromY) * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_UP, 100, toY, 0));
    }

    /**
     * The tab strip must list eighteen titles in pager order. The picker popup marks the current
     * page's entry as selected and dims the window to alpha 0.5 while it shows; alpha goes back to
     * 1 whether the popup closes through a pick or through dismiss.
     */
    @Test
    public void tabsAndPickerMoveThePager() {
        MainActivity main = openPictureTab();
        String[] titles = {"美女", "动漫", "爱情", "风景", "植物", "明星", "军事", "游戏", "汽车", "体育", "搞笑", "动物",
                "非主流", "节日", "原生", "食物", "影视", "文字"};
        TabLayout tabs = main.findViewById(R.id.tl_title);
        assertEquals(titles.length, tabs.getTabCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], tabs.getTabAt(i).getText().toString());
        }
        ViewPager pager = main.findViewById(R.id.vp_classes);
        // Moving the pager to page 2 must select the third tab and, in the picker, mark tv_aq and
        // not tv_mn.
        pager.setCurrentItem(2);
        assertEquals(2, tabs.getSelectedTabPosition());

        main.findViewById(R.id.iv_more).performClick();
        PopupWindow picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(picker.isShowing());
        assertEquals(0.5f, main.getWindow().getAttributes().alpha, 0);
        assertTrue(picker.getContentView().findViewById(R.id.tv_aq).isSelected());
        assertFalse(picker.getContentView().findViewById(R.id.tv_mn).isSelected());
        // Picking tv_wz must close the picker and move the pager to the last page, 17.
        picker.getContentView().findViewById(R.id.tv_wz).performClick();
        assertFalse(picker.isShowing());
        assertEquals(1f, main.getWindow().getAttributes().alpha, 0);
        assertEquals(17, pager.getCurrentItem());

        // Reopened, the picker must show the new selection.
        main.findViewById(R.id.iv_more).performClick();
        picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(picker.getContentView().findViewById(R.id.tv_wz).isSelected());
        picker.dismiss();
        assertEquals(1f, main.getWindow().getAttributes().alpha, 0);
    }

    /**
     * Visits all eighteen pages in turn; each grid must reach two items from its first listing
     * page, and no page may raise the error toast.
     */
    @Test
    public void everyCategoryFillsItsGridFromItsFirstPage() throws Exception {
        MainActivity main = openPictureTab();
        ViewPager pager = main.findViewById(R.id.vp_classes);
        for (int page = 0; page < 18; page++) {
            pager.setCurrentItem(page);
            RecyclerView grid = grid(main, page);
            assertTrue(TestUtil.idleUntil(() -> grid.getAdapter().getItemCount() == 2));
        }
        assertFalse(ShadowToast.showedToast("网络加载错误"));
    }

    /**
     * Page 0 loads two items, and a load-more swipe adds a third. A refresh pull resets the grid
     * to two and hides the header, and a second load-more again gives three. The third load-more
     * fails: the toast appears and the grid keeps its three items.
     */
    @Test
    public void gridFillsRefreshesAndLoadsMore() throws Exception {
        MainActivity main = openPictureTab();
        RecyclerView grid = grid(main, 0);
        View refresh = main.findViewById(R.id.refreshLayout);
        assertTrue(TestUtil.idleUntil(() -> grid.getAdapter().getItemCount() == 2));
        assertTrue(TestUtil.idleUntil(() -> thumbnailShown(grid, 0) && thumbnailShown(grid, 1)));

        // An upward swipe on the grid loads the next listing page, which holds one more item.
        drag(grid, 300, 50);
        assertTrue(TestUtil.idleUntil(() -> grid.getAdapter().getItemCount() == 3));

        drag(refresh, 50, 600);
        // The refresh layout's first child is its header: visible while a refresh runs, GONE once
        // the reload is done.
        View header = ((ViewGroup) refresh).getChildAt(0);
        assertEquals(View.VISIBLE, header.getVisibility());
        assertTrue(TestUtil.idleUntil(() -> grid.getAdapter().getItemCount() == 2 && header.getVisibility() == View.GONE));

        drag(grid, 300, 50);
        assertTrue(TestUtil.idleUntil(() -> grid.getAdapter().getItemCount() == 3));
        assertFalse(ShadowToast.showedToast("网络加载错误"));
        drag(grid, 300, 50);
        assertTrue(TestUtil.idleUntil(() -> ShadowToast.showedToast("网络加载错误")));
        assertEquals(3, grid.getAdapter().getItemCount());
    }

    /**
     * Uses a private copy of DATA so files can be deleted. On every page, a refresh after one
     * picture is removed must leave the adapter unchanged until the main looper runs, then shrink
     * it to one with the header hidden. A refresh after the whole listing is removed must show the
     * toast, hide the header and keep the one item.
     */
    @Test
    public void everyCategoryRefreshesOnTheMainThreadAndEndsAFailedRefresh() throws Exception {
        // Each category's first listing directory in the copy, indexed by pager page, so page 6
        // refreshes from junshiwuqi/4.
        String[] listings = {"woman/12", "anime/12", "langmangaiqing/12", "yishufengjing/12", "zhiwu/12", "mingxinggeshou/12",
                "junshiwuqi/4", "youximanhua/12", "qichejiaotong/12", "yundongshouji/12", "gaoxiaotupian/10", "dongwushijie/12",
                "feizhuliushouji/12", "jierizhufu/12", "biaozhi/12", "food/12", "dianyingdianshi/12", "lingleitupian/12"};
        // Files.walk lists a directory before its contents, so copying a directory creates it
        // empty before its files are copied in; skip(1) drops the root, which createTempDirectory
        // has already made.
        Path root = Files.createTempDirectory("site");
        try (Stream<Path> files = Files.walk(DATA.toPath()).skip(1)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Files.copy(file, root.resolve(DATA.toPath().relativize(file).toString()));
            }
        }
        // The server is restarted on the copy; finally puts it back on DATA for the other tests,
        // even when an assertion fails.
        site.stop();
        site = SiteServer.start(root.toFile());
        try {
            MainActivity main = openPictureTab();
            ViewPager pager = main.findViewById(R.id.vp_classes);
            List<ThreadPoolExecutor> pools = new ArrayList<>();
            for (int page = 0; page < 18; page++) {
                pager.setCurrentItem(page);
                RecyclerView grid = grid(main, page);
                assertTrue(TestUtil.idleUntil(() -> grid.getAdapter().getItemCount() == 2));
                Object category = pager.getAdapter().instantiateItem(pager, page);
                // Reflection reads the poolExecutor field of the page's fragment, so the test can
                // tell when a background refresh task has completed.
                Field field = category.getClass().getDeclaredField("poolExecutor");
                field.setAccessible(true);
                ThreadPoolExecutor pool = (ThreadPoolExecutor) field.get(category);
                pools.add(pool);
                // The grid's parent is the refresh layout, and the layout's first child is the
                // header.
                View refresh = (View) grid.getParent();
                View header = ((ViewGroup) refresh).getChildAt(0);

                // the listing now holds one picture: the grid's list changes only on the main thread
                File listing = root.resolve(listings[page]).toFile();
                // Only the count is checked, so it does not matter which file listFiles returns
                // first.
                File[] pictures = listing.listFiles();
                pictures[0].delete();
                // Count of completed tasks before the pull; the loop below waits up to 15 s for
                // one more to complete, which is the refresh's fetch.
                long done = pool.getCompletedTaskCount();
                drag(refresh, 50, 600);
                // Polling with Thread.sleep instead of idling leaves the main looper still, so the
                // result the worker posts is not applied yet.
                for (long end = System.currentTimeMillis() + 15_000; pool.getCompletedTaskCount() == done && System.currentTimeMillis() < end; ) {
                    Thread.sleep(10);
                }
                // The fetch has finished but the main looper has not run, so the adapter still
                // holds two: its list changes only on the main thread.
                assertEquals(listings[page], 2, grid.getAdapter().getItemCount());
                // Idling applies the posted result: one item, header hidden.
                assertTrue(listings[page], TestUtil.idleUntil(() -> grid.getAdapter().getItemCount() == 1 && header.getVisibility() == View.GONE));

                // the listing is gone: the refresh ends and the grid keeps what it shows
                pictures[1].delete();
                // A directory can be deleted only once it is empty, which is why the remaining
                // picture goes first; the next request for this listing then fails.
                listing.delete();
                // The same toast text may already have shown on an earlier page, so the test
                // counts toasts to make sure this page raised its own.
                int toasts = ShadowToast.shownToastCount();
                drag(refresh, 50, 600);
                assertTrue(TestUtil.idleUntil(() -> ShadowToast.shownToastCount() > toasts));
                assertEquals("网络加载错误", ShadowToast.getTextOfLatestToast());
                assertEquals(listings[page], View.GONE, header.getVisibility());
                assertEquals(listings[page], 1, grid.getAdapter().getItemCount());
            }
            // idle pool threads end
            assertTrue(TestUtil.idleUntil(() -> pools.stream().allMatch(pool -> pool.getPoolSize() == 0)));
        } finally {
            // Puts the shared server back on DATA for later tests.
            site.stop();
            site = SiteServer.start(DATA);
        }
    }

    /**
     * With no active network, opening the tab shows the offline toast. A 100 px pull is too short
     * to refresh; a 550 px pull shows the offline toast once more and leaves the header hidden and
     * page 0's grid empty.
     */
    @Test
    public void offlineShowsItsToast() throws Exception {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network info is how ConnectivityManager reports that no network is
        // connected.
        shadowOf(manager).setActiveNetworkInfo(null);
        MainActivity main = openPictureTab();
        assertEquals("网络异常，请检查网络", ShadowToast.getTextOfLatestToast());
        int toasts = ShadowToast.shownToastCount();
        View refresh = main.findViewById(R.id.refreshLayout);
        drag(refresh, 50, 150);
        assertEquals("a short pull does not refresh", toasts, ShadowToast.shownToastCount());
        drag(refresh, 50, 600);
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals("网络异常，请检查网络", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, ((ViewGroup) refresh).getChildAt(0).getVisibility());
        assertEquals(0, grid(main, 0).getAdapter().getItemCount());
    }

    /**
     * An empty woman/12 directory, page 0's first listing, gives a category with no pictures;
     * opening the tab must show the no-results toast and leave the grid empty.
     */
    @Test
    public void emptyListingShowsItsToast() throws Exception {
        File root = Files.createTempDirectory("site").toFile();
        new File(root, "woman/12").mkdirs();
        site.stop();
        site = SiteServer.start(root);
        try {
            MainActivity main = openPictureTab();
            assertTrue(TestUtil.idleUntil(() -> ShadowToast.showedToast("无搜索结果")));
            assertEquals(0, grid(main, 0).getAdapter().getItemCount());
        } finally {
            site.stop();
            site = SiteServer.start(DATA);
        }
    }

    /**
     * Opens the first picture of page 0 and waits for the loading dialog to give way to the
     * picture. It then saves the picture, sets it as wallpaper and shares it through the
     * long-press dialog, and finally closes the activity with a tap.
     */
    @Test
    public void pictureShowsAndIsSavedSetAndShared() throws Exception {
        MainActivity main = openPictureTab();
        RecyclerView grid = grid(main, 0);
        assertTrue(TestUtil.idleUntil(() -> grid.getAdapter().getItemCount() == 2));
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The grid hands the picture page's address to PicActivity in the picPath extra.
        assertEquals("https://sj.enterdesk.com/woman/12/1.html", intent.getStringExtra("picPath"));
        PicActivity picture = Robolectric.buildActivity(PicActivity.class, intent).setup().get();
        // Right after setup the latest dialog must be the LoadingView, and it must be gone once
        // the picture shows.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof LoadingView);
        ImageView image = picture.findViewById(R.id.iv_pic);
        assertTrue(TestUtil.idleUntil(() -> showsPicture(image)));
        assertFalse(loading.isShowing());

        // The saved file is expected under WallPaper in the app's external files directory.
        File saved = new File(picture.getExternalFilesDir(null), "WallPaper/美女0.jpg");
        assertAction(image, R.id.tv_save, () -> saved.isFile() && ShadowToast.showedToast("已保存系统相册"));
        assertAction(image, R.id.tv_set, () -> ShadowToast.showedToast("更改壁纸成功"));
        // Setting the wallpaper must leave a system wallpaper bitmap in the shadow
        // WallpaperManager.
        assertNotNull(shadowOf(WallpaperManager.getInstance(picture)).getBitmap(WallpaperManager.FLAG_SYSTEM));

        // Registers an activity that accepts ACTION_SEND of image/jpeg, so the share intent has a
        // target to resolve.
        ComponentName sharer = new ComponentName("com.example.share", "com.example.share.ShareActivity");
        shadowOf(picture.getPackageManager()).addActivityIfNotPresent(sharer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("image/jpeg");
        shadowOf(picture.getPackageManager()).addIntentFilterForActivity(sharer, filter);
        // Earlier starts are cleared, so the next started intent is the one the share action
        // starts.
        shadowOf(picture).clearNextStartedActivities();
        // A one-slot array lets the lambda keep the intent it polls for.
        Intent[] started = new Intent[1];
        assertAction(image, R.id.tv_share, () -> (started[0] = shadowOf(picture).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_CHOOSER, started[0].getAction());
        Intent send = started[0].getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared stream must be a content URI under the app's fileprovider authority for the
        // saved file, with the name percent-encoded as Uri.encode does it.
        assertEquals(Uri.parse("content://com.bralerix.dynamicpaper.fileprovider/WallPaper/" + Uri.encode("美女0.jpg")),
                send.getParcelableExtra(Intent.EXTRA_STREAM));

        // A plain tap on the picture must finish the activity.
        image.performClick();
        assertTrue(picture.isFinishing());
    }

    /** Long-presses the picture and picks an action of the bottom dialog. */
    private static void assertAction(ImageView image, int action, java.util.function.BooleanSupplier done) throws Exception {
        // The long press must be consumed and must open a BottomDialog; the clicked action must
        // close the dialog before idleUntil waits for done, so done sees the result of any
        // background work, such as the download.
        assertTrue("the long press is consumed", image.performLongClick());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof BottomDialog && dialog.isShowing());
        dialog.findViewById(action).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(TestUtil.idleUntil(done));
    }

    /**
     * The picture page the intent names cannot be loaded, so the error toast shows and the loading
     * dialog closes. Saving then has nothing to download: it logs onDownloadFailed under tag
     * yanwei and shows no saved toast. An intent with no extras fails with the same toast.
     */
    @Test
    public void failedScrapeShowsItsToast() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PicActivity.class)
                .putExtra("picPath", "https://sj.enterdesk.com/woman/12/9.html").putExtra("picName", "美女9");
        PicActivity picture = Robolectric.buildActivity(PicActivity.class, intent).setup().get();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(TestUtil.idleUntil(() -> ShadowToast.showedToast("壁纸无法加载，请检查网络")));
        assertTrue(TestUtil.idleUntil(() -> !loading.isShowing()));
        // with no picture to download, save fails quietly
        ImageView image = picture.findViewById(R.id.iv_pic);
        assertAction(image, R.id.tv_save, () -> ShadowLog.getLogsForTag("yanwei").stream().anyMatch(log -> log.msg.startsWith("onDownloadFailed")));
        assertFalse(ShadowToast.showedToast("已保存系统相册"));

        // no picture page at all
        int shown = ShadowToast.shownToastCount();
        // Built without picPath, so PicActivity has no page to load; the same toast text is
        // already showing, so the test waits for the toast count to grow.
        Robolectric.buildActivity(PicActivity.class, new Intent(RuntimeEnvironment.getApplication(), PicActivity.class)).setup();
        assertTrue(TestUtil.idleUntil(() -> ShadowToast.shownToastCount() > shown));
        assertEquals("壁纸无法加载，请检查网络", ShadowToast.getTextOfLatestToast());
    }
}
