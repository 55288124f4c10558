/*
 * Makes no assertions; its result is the text it prints to the console. The loop treats an
 * activity that is finishing after two seconds of main-looper time as a hop and follows the intent
 * it started, and the first activity that stays open ends the chain. printTexts then walks the
 * view tree depth first, printing texts in layout order.
 */
package com.bralerix.dynamicpaper;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;

import site.SiteServer;

/**
 * Starts the app as its launcher would, with the stub site up: launches the manifest's MAIN/LAUNCHER
 * activity, lets 2 s pass, opens what it started, and prints the activity that shows and the texts
 * on its screen. Run it with: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The server is stopped in finally even when launching or printing throws.
        SiteServer site = SiteServer.start(new File("stubs/site/data"));
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            Activity activity = null;
            while (intent != null) {
                ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
                activity = Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), intent).setup().get();
                System.out.println("started " + activity.getClass().getName());
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
                // A finishing activity that started nothing yields null here, which also ends the
                // loop; that activity is then the one printed.
                intent = activity.isFinishing() ? shadowOf(activity).getNextStartedActivity() : null;
            }
            System.out.println("showing " + activity.getClass().getName() + ":");
            printTexts(activity.getWindow().getDecorView());
            // getShownDialogs also lists dialogs that were dismissed, so only those still showing
            // are printed.
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing()) {
                    System.out.println("dialog " + dialog.getClass().getName() + ":");
                    printTexts(dialog.getWindow().getDecorView());
                }
            }
        } finally {
            site.stop();
        }
    }

    private static void printTexts(View view) {
        // isShown is false when the view or any ancestor is not visible, so hidden subtrees are
        // skipped whole; empty texts are left out.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
