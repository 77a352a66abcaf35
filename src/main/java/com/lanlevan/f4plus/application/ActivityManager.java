package com.lanlevan.f4plus.application;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's screens in the order they were opened: a screen is added when it is created and
 * removed when it finishes, so the last one is the screen on top.
 */
public class ActivityManager {
    private static ActivityManager instance;
    private final List<Activity> activities = new ArrayList<>();

    private ActivityManager() {
    }

    public static synchronized ActivityManager getInstance() {
        if (instance == null) {
            instance = new ActivityManager();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public boolean isTopActivity(Activity activity) {
        return !activities.isEmpty() && activities.get(activities.size() - 1) == activity;
    }
}
