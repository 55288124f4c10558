/*
 * Robolectric tests that drive the real app screens by clicks and by advancing the main looper's
 * clock. The helpers read the firstRule flag that confirming the agreement stores, build
 * MainActivity fully set up, follow a started intent into the next activity, and check a
 * WebViewActivity's title, loaded URL and the bundled file behind it. Timed behaviour, the splash
 * delay and the cache-clear dialog, is checked by idling the looper to one millisecond short of
 * the deadline and then to it. Each test starts from a fresh Robolectric application, so firstRule
 * begins false.
 */
package com.bralerix.dynamicpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.bralerix.dynamicpaper.activity.OpinBackActivity;
import com.bralerix.dynamicpaper.activity.SplashActivity;
import com.bralerix.dynamicpaper.activity.WebViewActivity;
import com.bralerix.dynamicpaper.fragment.AboutFragment;
import com.bralerix.dynamicpaper.fragment.DynamicFragment;
import com.bralerix.dynamicpaper.fragment.WallPaperFragment;
import com.bralerix.dynamicpaper.widget.AgreementDialog;
import com.bralerix.dynamicpaper.widget.RefreshView;
import com.bralerix.dynamicpaper.widget.TabRadioButton;
import com.google.android.material.tabs.TabLayout;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Launch, first-run agreement, bottom tabs and the about tab.
 */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

    /**
     * Reads the "dynamic_paper" preferences file; mode 0 is MODE_PRIVATE, and a missing key reads
     * false, the state before any agreement.
     */
    private static boolean firstRule() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("dynamic_paper", 0).getBoolean("firstRule", false);
    }

    private static MainActivity startMain() {
        // setup runs create, start, post-create, resume and visible, so the activity and any
        // dialog it shows on start are on screen.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Builds the activity that a click asked for, as the system would. */
    private static <T extends Activity> T follow(Activity from, Class<T> expected) {
        // getNextStartedActivity takes the intent off the queue, so each started activity is
        // followed once, and the class check fails if the click opened a different screen.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // Building from the captured intent hands its extras to the new activity as the system
        // would.
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** The page shows its title and loads its url, a page that the app bundles. */
    private static void assertPage(WebViewActivity page, String title, String url) throws IOException {
        assertEquals(title, ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
        // The shadow records the last URL given to loadUrl; nothing is fetched.
        assertEquals(url, shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
        page.getAssets().open(url.substring("file:///android_asset/".length())).close();
    }

    @Test
    public void splashOpensMainAfterTwoSecondsAndSwallowsHome() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Home must be consumed, so onKeyDown returns true.
        assertTrue(splash.onKeyDown(KeyEvent.KEYCODE_HOME, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HOME)));
        // After 1900 ms nothing has started and the splash is still open; the next 100 ms reach
        // 2000 ms, when MainActivity starts and the splash finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(splash.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // Back during the splash leaves the app: the main screen doesn't open after it
        ActivityController<SplashActivity> left = Robolectric.buildActivity(SplashActivity.class).setup();
        left.get().onBackPressed();
        assertTrue(left.get().isFinishing());
        // The splash is destroyed before its delay runs out; after a further 2000 ms no start must
        // be queued for it.
        left.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertNull(shadowOf(left.get()).getNextStartedActivity());
    }

    @Test
    public void agreementConfirmIsStoredAndNotAskedAgain() {
        startMain();
        // The agreement shows during setup because firstRule is still false.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AgreementDialog);
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btn_confirm).performClick();
        assertFalse(dialog.isShowing());
        // Confirm both dismisses the dialog and stores firstRule as true.
        assertTrue(firstRule());

        startMain();
        // A second launch shows no new dialog: the latest dialog is still the first one.
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void agreementCancelFinishesEveryActivityAndIsAskedAgain() {
        // A second activity is kept open so cancel can be seen finishing more than the activity
        // that shows the dialog.
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        MainActivity main = startMain();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(main.isFinishing());
        assertTrue(splash.get().isFinishing());
        // Cancel stores nothing, so the next launch shows a new agreement dialog.
        assertFalse(firstRule());

        startMain();
        assertTrue(ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void agreementLinksOpenTheBundledPages() throws IOException {
        MainActivity main = startMain();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tv_privacy).performClick();
        assertPage(follow(main, WebViewActivity.class), "隐私政策", "file:///android_asset/ys.html");
        dialog.findViewById(R.id.tv_agreement).performClick();
        WebViewActivity page = follow(main, WebViewActivity.class);
        assertPage(page, "用户协议", "file:///android_asset/yh.html");
        // Closing the policy page finishes it and leaves the agreement showing, since the links
        // never dismiss it.
        page.findViewById(R.id.iv_back).performClick();
        assertTrue(page.isFinishing());
        assertTrue(dialog.isShowing());
    }

    @Test
    public void eachTabShowsItsFragmentWithOneTabChecked() {
        MainActivity main = startMain();
        // Tabs and fragments pair by position: rb_wall shows DynamicFragment and rb_find shows
        // WallPaperFragment.
        int[] tabs = {R.id.rb_wall, R.id.rb_find, R.id.rb_about};
        Class<?>[] shown = {DynamicFragment.class, WallPaperFragment.class, AboutFragment.class};
        // Ending on tab 0 again checks that a tab can be reselected after the others.
        for (int i : new int[]{0, 1, 2, 0}) {
            main.findViewById(tabs[i]).performClick();
            // Idling runs the fragment transactions the click posted before anything is checked.
            shadowOf(Looper.getMainLooper()).idle();
            for (int j = 0; j < tabs.length; j++) {
                // Exactly the clicked tab is checked and the other two are not.
                assertEquals(i == j, ((TabRadioButton) main.findViewById(tabs[j])).isChecked());
            }
            int visible = 0;
            for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
                // Only fragments whose view sits directly in R.id.content count, so fragments
                // inside a tab's own pagers are ignored.
                if (fragment.isVisible() && fragment.getView().getParent() == main.findViewById(R.id.content)) {
                    assertSame(shown[i], fragment.getClass());
                    visible++;
                }
            }
            assertEquals(1, visible);
        }
    }

    @Test
    public void tabPagesShowAgainWhenTheirViewsAreMadeAgain() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // Visiting rb_find makes WallPaperFragment exist alongside DynamicFragment before their
        // views are rebuilt.
        main.findViewById(R.id.rb_find).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        FragmentManager manager = main.getSupportFragmentManager();
        for (Fragment tab : new ArrayList<>(manager.getFragments())) {
            if (tab instanceof DynamicFragment || tab instanceof WallPaperFragment) {
                // Detaching and attaching each tab fragment destroys and recreates its view while
                // the fragment itself stays.
                manager.beginTransaction().detach(tab).commitNow();
                manager.beginTransaction().attach(tab).commitNow();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        // The rebuilt views must fill again: 18 category tabs and pages in both pagers.
        assertEquals(18, ((TabLayout) main.findViewById(R.id.tl_title)).getTabCount());
        assertTrue(((ViewPager) main.findViewById(R.id.vp_classes)).getChildCount() > 0);
        assertTrue(((ViewPager) main.findViewById(R.id.view_pager)).getChildCount() > 0);

        // a configuration change makes the activity again
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        // The recreated activity is a new instance, and its pager must have pages as well.
        assertTrue(((ViewPager) controller.get().findViewById(R.id.view_pager)).getChildCount() > 0);
    }

    @Test
    public void aboutClearsCacheOpensFeedbackAndPolicies() throws Exception {
        MainActivity main = startMain();
        main.findViewById(R.id.rb_about).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Clearing the cache shows a RefreshView at once.
        main.findViewById(R.id.rl_clear).performClick();
        Dialog refresh = ShadowDialog.getLatestDialog();
        assertTrue(refresh instanceof RefreshView && refresh.isShowing());
        // At 1999 ms the dialog still shows; one more millisecond dismisses it and shows the toast
        // "清理完成".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1999));
        assertTrue(refresh.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertFalse(refresh.isShowing());
        assertEquals("清理完成", ShadowToast.getTextOfLatestToast());

        main.findViewById(R.id.rl_help).performClick();
        OpinBackActivity feedback = follow(main, OpinBackActivity.class);
        // Sending shows a thank-you toast and closes the feedback screen.
        feedback.findViewById(R.id.btn_send).performClick();
        assertEquals("感谢您的宝贵意见", ShadowToast.getTextOfLatestToast());
        assertTrue(feedback.isFinishing());
        main.findViewById(R.id.rl_help).performClick();
        feedback = follow(main, OpinBackActivity.class);
        // the screens' own toast and keyboard helpers
        shadowOf(feedback).setCurrentFocus(feedback.findViewById(R.id.btn_send));
        feedback.showSoftInput();
        assertTrue(shadowOf((InputMethodManager) feedback.getSystemService(Context.INPUT_METHOD_SERVICE)).isSoftInputVisible());
        OpinBackActivity shown = feedback;
        // showToast is called off the main thread; the toast appears only after the main looper
        // idles, which the assertions below wait for.
        Thread worker = new Thread(() -> shown.showToast("已发送"));
        worker.start();
        worker.join(5000);
        // A finished worker shows that showToast returned from the worker thread within the 5 s
        // limit.
        assertFalse(worker.isAlive());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("已发送", ShadowToast.getTextOfLatestToast());
        feedback.findViewById(R.id.iv_back).performClick();
        assertTrue(feedback.isFinishing());

        main.findViewById(R.id.tv_fw).performClick();
        // tv_fw loads the same yh.html that the agreement titles 用户协议, but under the title 服务政策.
        assertPage(follow(main, WebViewActivity.class), "服务政策", "file:///android_asset/yh.html");
        main.findViewById(R.id.tv_ys).performClick();
        assertPage(follow(main, WebViewActivity.class), "隐私协议", "file:///android_asset/ys.html");

        // leaving the about tab while the cache is being cleared
        ActivityController<MainActivity> left = Robolectric.buildActivity(MainActivity.class).setup();
        left.get().findViewById(R.id.rb_about).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        left.get().findViewById(R.id.rl_clear).performClick();
        refresh = ShadowDialog.getLatestDialog();
        // The activity is destroyed while the 2000 ms clear is pending; after the delay the dialog
        // must not be showing, and idleFor must run the remaining steps without throwing.
        left.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertFalse(refresh.isShowing());
    }
}
