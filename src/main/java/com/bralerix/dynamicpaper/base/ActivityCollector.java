package com.bralerix.dynamicpaper.base;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Every activity that has run BaseActivity.onCreate and not yet onDestroy, so finishAll can close
 * them all.
 */
public class ActivityCollector {
    private static List<Activity> activities = new ArrayList<>();

    public static void addActivity(Activity activity) {
        activities.add(activity);
    }

    public static void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public static void finishAll() {
        for (Activity activity : activities) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
