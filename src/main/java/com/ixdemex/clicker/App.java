/*
 * Holds the app-wide settings as static fields that other classes read and write directly.
 * onCreate fills them from SettingStore, with a default for each key not yet stored. Flags kept as
 * ints are turned into booleans by comparing them with 1.
 */
package com.ixdemex.clicker;

import android.app.Application;
import android.content.Context;

import com.ixdemex.clicker.storage.SettingStore;

/**
 * The app's settings, loaded once at start from SettingStore.
 */
public class App extends Application {
    /**
     * These are the values of editMode. The stored edit_mode int is copied into editMode as it is.
     */
    public static final int editModeClick = 0;
    public static final int editModeLongPress = 1;
    public static int editMode = editModeClick;
    /**
     * A point whose delay or duration is 0 follows interval or touchDuration.
     */
    public static int defaultDelay = 0;
    public static int defaultDuration = 0;
    public static boolean ignoreStatusBarHeight = false;
    public static boolean pointsVisible = true;

    /**
     * interval and touchDuration are in ms and are used when a point's own value is 0. activeTimes
     * caps the rounds of a tap run, and 0 or less leaves the run unbounded.
     */
    public static int interval;
    public static int touchDuration;
    public static int activeTimes;
    public static int swipeDuration;

    /**
     * Every tap goes through the accessibility service.
     */
    private static boolean rootMode = false;
    private static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        // Kept so static helpers such as CustomisingSizes can reach SettingStore without a Context
        // of their own. getAppContext returns null until this line has run.
        appContext = this;
        interval = SettingStore.getInt(this, "interval", 1000);
        touchDuration = SettingStore.getInt(this, "touchDuration", 75);
        activeTimes = SettingStore.getInt(this, "activeTimes", 0);
        swipeDuration = SettingStore.getInt(this, "swipe_duration", 500);
        pointsVisible = SettingStore.getInt(this, "points_visible", 1) == 1;
        editMode = SettingStore.getInt(this, "edit_mode", editModeClick);
        ignoreStatusBarHeight = SettingStore.getInt(this, "ignore_status_bar_height", 0) == 1;
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static boolean isRootMode() {
        return rootMode;
    }
}
