package com.yc.qiyeneiwai.util.activity;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.yc.qiyeneiwai.MyApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Stack of the app's live activities, oldest first. It fills itself from the application's
 * lifecycle callbacks, which it registers on its first use, so MyApplication.onCreate should call
 * getInstance() once to have every activity counted from the start.
 */
public final class ActivityManager implements Application.ActivityLifecycleCallbacks {

    private static ActivityManager instance;

    private final List<Activity> activities = new ArrayList<>();
    private Application application;

    private ActivityManager() {
    }

    public static synchronized ActivityManager getInstance() {
        if (instance == null) {
            instance = new ActivityManager();
        }
        instance.register(MyApplication.getInstance());
        return instance;
    }

    /**
     * Registers with app unless already registered with it; a new Application (a new process)
     * starts with an empty stack.
     */
    private void register(Application app) {
        if (app == null || app == application) {
            return;
        }
        if (application != null) {
            application.unregisterActivityLifecycleCallbacks(this);
        }
        activities.clear();
        application = app;
        app.registerActivityLifecycleCallbacks(this);
    }

    /**
     * Finishes the most recently opened live instance of cls, if there is one.
     */
    public void finishActivity(Class<?> cls) {
        Activity activity = getActivity(cls);
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * Finishes every live instance of cls, e.g. the whole chain of web pages.
     */
    public void finishActivityAll(Class<?> cls) {
        for (Activity activity : new ArrayList<>(activities)) {
            if (activity.getClass().equals(cls) && !activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    /**
     * The most recently opened live instance of cls, or null.
     */
    public Activity getActivity(Class<?> cls) {
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity activity = activities.get(i);
            if (activity.getClass().equals(cls) && !activity.isFinishing()) {
                return activity;
            }
        }
        return null;
    }

    /**
     * Number of activities created and not yet destroyed.
     */
    public int getActivitySize() {
        return activities.size();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activities.add(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        activities.remove(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
