/*
 * Stores the point size and the panel button size in SettingStore as dp, and returns them in px
 * scaled by screen density. It reaches the settings through App's application context, so it
 * relies on App.onCreate having run.
 */
package com.ixdemex.clicker.customising;

import android.content.Context;

import com.ixdemex.clicker.App;
import com.ixdemex.clicker.storage.SettingStore;

/**
 * Sizes of the points and of the control panel's buttons, stored in dp and read in px.
 */
public class CustomisingSizes {
    private static final String POINT_VIEW_SIZE = "point_view_size";
    private static final String CONTROL_PANEL_VIEW_SIZE = "control_panel_view_size";

    public static int getPointViewSize() {
        return toPx(POINT_VIEW_SIZE);
    }

    public static int getControlPanelViewSize() {
        return toPx(CONTROL_PANEL_VIEW_SIZE);
    }

    public static void setPointViewSize(int dp) {
        SettingStore.putInt(App.getAppContext(), POINT_VIEW_SIZE, dp);
    }

    public static void setControlPanelViewSize(int dp) {
        SettingStore.putInt(App.getAppContext(), CONTROL_PANEL_VIEW_SIZE, dp);
    }

    private static int toPx(String key) {
        Context context = App.getAppContext();
        // An unset key counts as 48 dp, which at density 2.5 gives 120 px.
        return Math.round(SettingStore.getInt(context, key, 48) * context.getResources().getDisplayMetrics().density);
    }
}
