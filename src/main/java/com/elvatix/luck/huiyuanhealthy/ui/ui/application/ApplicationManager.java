/*
 * Keeps two static registries of open activities, a general one and one for the booking flow, and
 * finishes both when AppExit runs. Adding skips null and already registered screens, so each
 * activity appears at most once per registry.
 */
package com.elvatix.luck.huiyuanhealthy.ui.ui.application;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/** Keeps open screens so a forced logout can close them all. */
public class ApplicationManager {

    private static List<Activity> activities = new ArrayList<Activity>();
    /** the booking flow's screens */
    private static List<Activity> yueActivities = new ArrayList<Activity>();

    public static void addActivity(Activity activity) {
        if (activity != null && !activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public static void addYueActivity(Activity activity) {
        if (activity != null && !yueActivities.contains(activity)) {
            yueActivities.add(activity);
        }
    }

    /** finishes every kept screen */
    public static void AppExit() {
        finishAll(activities);
        finishAll(yueActivities);
    }

    private static void finishAll(List<Activity> list) {
        // Iterates over a copy so that changes to the registry during the loop cannot disturb the
        // iteration.
        for (Activity activity : new ArrayList<Activity>(list)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        // Cleared afterwards so finished screens are neither held nor finished again.
        list.clear();
    }
}
