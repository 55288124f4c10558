/*
 * Drives the dynamic tab of MainActivity under Robolectric and checks that its switch, pager,
 * featured tiles, category list and video player work together. Each test starts from the freshly
 * set-up activity in main. A click makes MainActivity or DyActivity start another activity; follow
 * reads that intent from the shadow, checks its target class and "type" extra, and builds the
 * activity it names, so the next step runs on a real DyActivity or VideoActivity. playing reads
 * the URI the VideoView was given, and the tests compare it with RAW plus a raw resource id.
 */
package com.bralerix.dynamicpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bralerix.dynamicpaper.activity.DyActivity;
import com.bralerix.dynamicpaper.activity.VideoActivity;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The dynamic tab: switch and pager, featured tiles, video categories, the player.
 */
@RunWith(RobolectricTestRunner.class)
public class DynamicTest {
    /**
     * Prefix of the URIs the player is expected to load: appending a raw resource id, as in RAW +
     * R.raw.f1, gives the exact string the VideoView shadow reports.
     */
    private static final String RAW = "android.resource://com.bralerix.dynamicpaper/";
    /** The previews that ChoiceFragment names, in tile order. */
    private static final int[] TILES = {R.raw.f1, R.raw.m1, R.raw.x1, R.raw.h1, R.raw.a1, R.raw.b1, R.raw.c1,
            R.raw.f2, R.raw.m2};

    /**
     * JUnit makes a new test instance per test method, so each test gets its own MainActivity;
     * setup() runs it through create, start and resume, so its views exist before any test uses
     * them.
     */
    private final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

    /**
     * getNextStartedActivity removes the intent from the shadow's queue, so each click needs
     * exactly one follow, or a later call would read a stale intent. A missing "type" extra reads
     * as -1 and fails the check instead of matching 0.
     */
    private static <T extends Activity> T follow(Activity from, Class<T> expected, int type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        assertEquals(type, intent.getIntExtra("type", -1));
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /**
     * Reads through the shadow the URI the activity handed to its VideoView; nothing is actually
     * played.
     */
    private static String playing(VideoActivity video) {
        return shadowOf((VideoView) video.findViewById(R.id.video_view)).getVideoURIString();
    }

    /** Lays the grid out and returns it. */
    private static RecyclerView grid(Activity activity, int id) {
        RecyclerView grid = activity.findViewById(id);
        // Measuring and laying out by hand gives the RecyclerView a 1080 x 4000 area, so its first
        // rows get bound holders and findViewHolderForAdapterPosition does not return null for
        // them.
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 4000);
        return grid;
    }

    /**
     * The switch starts on child 0. Each click toggles the pager between items 0 and 1, and moving
     * the pager directly must move the switch's selection too, so the two follow each other both
     * ways.
     */
    @Test
    public void switchAndPagerStayInStep() {
        ViewPager pager = main.findViewById(R.id.view_pager);
        ViewGroup switchView = main.findViewById(R.id.sv_switch);
        assertTrue(switchView.getChildAt(0).isSelected());
        switchView.performClick();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(switchView.getChildAt(1).isSelected());
        assertFalse(switchView.getChildAt(0).isSelected());
        pager.setCurrentItem(0);
        assertTrue(switchView.getChildAt(0).isSelected());
        pager.setCurrentItem(1);
        assertTrue(switchView.getChildAt(1).isSelected());
        switchView.performClick();
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void featuredTilesShowAndPlayTheirVideos() throws Exception {
        // Duration labels of the nine featured tiles, in the same order as TILES and as the
        // numbered view ids.
        String[] durations = {"00:09", "00:07", "00:07", "00:07", "00:15", "00:09", "00:15", "00:06", "00:10"};
        // Tile n uses the ids tv_duration n, iv_pic n and rl_v n. Tapping rl_v n must start
        // VideoActivity with type 10 and pic i, and the player must load TILES[i]: for i = 0 that
        // is pic 0 playing RAW + R.raw.f1.
        for (int i = 0; i < 9; i++) {
            int n = i + 1;
            assertEquals(durations[i], ((TextView) main.findViewById(id("tv_duration" + n))).getText().toString());
            ImageView preview = main.findViewById(id("iv_pic" + n));
            // Previews load asynchronously, so the test idles until a drawable is set instead of
            // checking at once.
            assertTrue(TestUtil.idleUntil(() -> preview.getDrawable() != null));
            main.findViewById(id("rl_v" + n)).performClick();
            VideoActivity video = follow(main, VideoActivity.class, 10);
            assertEquals(i, video.getIntent().getIntExtra("pic", -1));
            assertEquals(RAW + TILES[i], playing(video));
        }
        // Each of the three more links opens DyActivity with type 0, which lists 14 videos.
        for (int n = 1; n <= 3; n++) {
            main.findViewById(id("tv_more" + n)).performClick();
            DyActivity all = follow(main, DyActivity.class, 0);
            RecyclerView grid = grid(all, R.id.rv_dy);
            assertEquals(14, grid.getAdapter().getItemCount());
        }
    }

    @Test
    public void categoryListsItsVideosAndPlaysTheTappedOne() {
        // Category rows sit at adapter positions 0 to 6 and map to types 1 to 7, so row type - 1
        // must open DyActivity with that type.
        RecyclerView classes = main.findViewById(R.id.rv_classes);
        Set<String> seen = new HashSet<>();
        for (int type = 1; type <= 7; type++) {
            classes.findViewHolderForAdapterPosition(type - 1).itemView.performClick();
            DyActivity list = follow(main, DyActivity.class, type);
            RecyclerView grid = grid(list, R.id.rv_dy);
            assertEquals(2, grid.getAdapter().getItemCount());
            for (int pic = 0; pic < 2; pic++) {
                RecyclerView.ViewHolder item = grid.findViewHolderForAdapterPosition(pic);
                // In every category the first video is labelled 00:10 and the second 00:09.
                assertEquals(pic == 0 ? "00:10" : "00:09", ((TextView) item.itemView.findViewById(R.id.tv_duration)).getText().toString());
                item.itemView.performClick();
                VideoActivity video = follow(list, VideoActivity.class, type);
                assertEquals(pic, video.getIntent().getIntExtra("pic", -1));
                // Set.add returns false on a duplicate, so this asserts that no two of the
                // fourteen category videos share a URI.
                assertTrue(seen.add(playing(video)));
            }
        }
        // Spot checks that f1 and c2 are among the category videos; c2 is also what type 7, pic 1
        // plays in videoLoopsAndBackCloses.
        assertTrue(seen.contains(RAW + R.raw.f1) && seen.contains(RAW + R.raw.c2));
    }

    @Test
    public void videoLoopsAndBackCloses() {
        // Starts the player directly, as the category list would for type 7, pic 1, which must
        // play c2.
        Intent intent = new Intent(main, VideoActivity.class).putExtra("type", 7).putExtra("pic", 1);
        VideoActivity video = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
        assertEquals(RAW + R.raw.c2, playing(video));
        // Robolectric prepares no media, so the prepared callback is invoked by hand with a fresh
        // MediaPlayer; the activity must turn on looping for whatever player it receives.
        MediaPlayer player = new MediaPlayer();
        shadowOf((VideoView) video.findViewById(R.id.video_view)).getOnPreparedListener().onPrepared(player);
        assertTrue(player.isLooping());
        video.onBackPressed();
        // Idling the main looper runs any posted work before the finishing check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(video.isFinishing());
    }

    /**
     * Resolves a view id from its resource name at runtime, so the numbered ids can be built in a
     * loop; getIdentifier returns 0 when no id has that name.
     */
    private int id(String name) {
        return main.getResources().getIdentifier(name, "id", main.getPackageName());
    }
}
