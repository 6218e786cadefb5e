/*
 * Robolectric tests of the main screen. Each test builds MainActivity through its full lifecycle,
 * clicks its views and reads the recorded intents through the activity's shadow. They check that
 * the show button starts FloatingService with action "show" when overlays may be drawn, and
 * otherwise opens the overlay-permission settings page. They also check that the settings button
 * opens ParamsSettingActivity and that the edit-mode check box is stored and restored.
 */
package com.ixdemex.clicker;

import android.content.Intent;
import android.provider.Settings;
import android.widget.CheckBox;

import com.ixdemex.clicker.setting.ParamsSettingActivity;
import com.zidongdianji.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * setup() runs create, start, resume and visible, so views exist and click listeners are
     * attached before a test touches them.
     */
    private MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void startShowsTheFloatingWindowAndSettingsOpens() {
        // Must come before the click, because the show button's branch depends on whether overlays
        // may be drawn.
        ShadowSettings.setCanDrawOverlays(true);
        MainActivity activity = launch();
        ShadowActivity shadow = shadowOf(activity);

        activity.findViewById(R.id.bt_show).performClick();
        // Each call consumes one recorded intent in order and returns null when none is left.
        Intent service = shadow.getNextStartedService();
        assertEquals(FloatingService.class.getName(), service.getComponent().getClassName());
        assertEquals("show", service.getStringExtra("action"));

        activity.findViewById(R.id.bt_settings).performClick();
        assertEquals(ParamsSettingActivity.class.getName(),
                shadow.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutOverlayPermissionStartAsksForIt() {
        // No permission is granted here, so the click starts no service and opens the system
        // permission screen instead.
        MainActivity activity = launch();
        activity.findViewById(R.id.bt_show).performClick();
        assertNull(shadowOf(activity).getNextStartedService());
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void checkBoxesKeepTheirStateAfterRestart() {
        ((CheckBox) launch().findViewById(R.id.cb_edit_mode)).setChecked(true);
        assertEquals(App.editModeLongPress, App.editMode);

        // Resetting App in memory and rerunning the application's onCreate shows that the checked
        // state is restored from what was saved, not from the field left by the first launch.
        App.editMode = App.editModeClick;
        RuntimeEnvironment.getApplication().onCreate();
        assertTrue(((CheckBox) launch().findViewById(R.id.cb_edit_mode)).isChecked());
    }
}
