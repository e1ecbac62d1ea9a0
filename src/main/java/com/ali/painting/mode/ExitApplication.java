package com.ali.painting.mode;

import java.util.LinkedList;
import java.util.List;

import android.app.Activity;

/**
 * The stack of open screens, so that exit and sign-out can finish them all.
 */
public class ExitApplication {

    private static ExitApplication instance;

    private final List<Activity> activityList = new LinkedList<Activity>();

    private ExitApplication() {
    }

    public static synchronized ExitApplication getInstance() {
        if (instance == null) {
            instance = new ExitApplication();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        activityList.add(activity);
    }

    public void removeActivity(Activity activity) {
        activityList.remove(activity);
    }

    public List<Activity> getTaskAcitivity() {
        return activityList;
    }

    /**
     * Finishes every screen on the stack.
     */
    public void exit() {
        for (Activity activity : new LinkedList<Activity>(activityList)) {
            activity.finish();
        }
        activityList.clear();
    }
}
