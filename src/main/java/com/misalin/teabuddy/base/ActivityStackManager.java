/*
 * Tracks the app's live activities and how many are started, fed by lifecycle callbacks once init
 * registers it on the Application. Activities enter the list when created and leave it when
 * destroyed, and the finish methods walk that list. Started and stopped events move a counter that
 * isBackground reads.
 */
package com.misalin.teabuddy.base;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps every living activity of the app (registered through init from App.onCreate), so screens
 * can be closed from anywhere, and counts the started ones to tell foreground from background.
 */
public class ActivityStackManager implements Application.ActivityLifecycleCallbacks {

    /**
     * volatile with the double check in getInstance lets threads see a fully built instance
     * without locking on every call.
     */
    private static volatile ActivityStackManager instance;

    private final List<Activity> activities = new ArrayList<>();
    private int startedCount;

    public static ActivityStackManager getInstance() {
        if (instance == null) {
            synchronized (ActivityStackManager.class) {
                if (instance == null) {
                    instance = new ActivityStackManager();
                }
            }
        }
        return instance;
    }

    private ActivityStackManager() {
    }

    public void init(Application application) {
        // Activities created before this call are never added, so it must run before the first
        // screen opens.
        application.registerActivityLifecycleCallbacks(this);
    }

    /**
     * No arguments: finishes every activity. With classes: finishes only the activities of those
     * classes.
     */
    @SafeVarargs
    public final void finishAllActivities(Class<? extends Activity>... classes) {
        // Loops over a copy so the list can change during the loop. Classes match by exact runtime
        // class, so subclasses are not finished.
        for (Activity activity : new ArrayList<>(activities)) {
            if (classes.length == 0 || isOneOf(activity, classes)) {
                activity.finish();
            }
        }
    }

    public void finishActivity(Class<? extends Activity> clazz) {
        for (Activity activity : new ArrayList<>(activities)) {
            if (activity.getClass() == clazz) {
                activity.finish();
            }
        }
    }

    /**
     * True when no activity of the app is started.
     */
    public boolean isBackground() {
        // For example, A starts (1), B starts (2), then A stops (1), so the app is not background.
        // A count of 0 or below means background.
        return startedCount <= 0;
    }

    private static boolean isOneOf(Activity activity, Class<? extends Activity>[] classes) {
        for (Class<? extends Activity> clazz : classes) {
            if (activity.getClass() == clazz) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activities.add(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedCount++;
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedCount--;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Removing an activity that was never added leaves the list unchanged.
        activities.remove(activity);
    }
}
