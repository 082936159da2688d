/*
 * Keeps static activity state fed by lifecycle callbacks: a count of started activities, the last
 * started and the last resumed activity, and a weak set of started ones. getCurrentActivity
 * prefers the resumed activity, then the started one, then any activity from the weak set.
 * getContext prefers the registered Application and falls back to that activity.
 */
package io.ralnetro.android.internal;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;

public final class ActivityTracker {

    private static int activityCount;

    private static final ActivityHolder startedActivityHolder = new ActivityHolder();

    private static final ActivityHolder resumedActivityHolder = new ActivityHolder();

    /**
     * Held weakly, so an activity that is never reported as stopped can still be collected.
     */
    private static final WeakObjectSet activities = new WeakObjectSet();

    private static Application application;

    public static Context getContext() {
        ContextWrapper app = application;
        if (app == null)
            app = getCurrentActivity();
        return app;
    }

    public static Activity getCurrentActivity() {
        Activity activity = (Activity) resumedActivityHolder.get();
        if (activity == null) {
            activity = (Activity) startedActivityHolder.get();
            if (activity == null) {
                // WeakHashMap iteration order is unspecified, so which activity this picks is
                // arbitrary.
                activity = (Activity) IteratorUtils.firstOf(activities.iterator());
            }
        }
        return activity;
    }

    public static boolean isAnyActivityStarted() {
        return activityCount > 0;
    }

    public synchronized static void setApplication(Application app) {
        if (application != app) {
            application = app;
        }
    }

    public static void onActivityStarted(Activity activity) {
        activityCount++;
        startedActivityHolder.set(activity);
        activities.add(activity);
    }

    public static void onActivityResumed(Activity activity) {
        resumedActivityHolder.set(activity);
    }

    public static void onActivityPaused(Activity activity) {
        // Clears the held activity whichever activity paused, even when another one resumed in
        // between.
        resumedActivityHolder.value = null;
    }

    public static void onActivityStopped(Activity activity) {
        activityCount--;
        startedActivityHolder.value = null;
        activities.remove(activity);
        // Clamps the count so a stop without a matching start cannot make it negative.
        if (activityCount < 0) activityCount = 0;
    }

}
