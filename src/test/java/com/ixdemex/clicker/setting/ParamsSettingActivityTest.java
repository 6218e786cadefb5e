/*
 * Robolectric tests of the interval and duration settings page. Each test fills EditText fields by
 * id and clicks the OK or preset buttons, then reads the fields, the latest toast and the static
 * fields of App. They cover the default interval, the seven preset buttons, saving from a preset
 * and from OK, reloading after the application is created again, and the clamping of out-of-range
 * input.
 */
package com.ixdemex.clicker.setting;

import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.ixdemex.clicker.App;
import com.zidongdianji.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ParamsSettingActivityTest {
    /**
     * JUnit makes a new instance of the test class for each test method, so every test gets its
     * own freshly set-up activity.
     */
    private final ParamsSettingActivity activity = Robolectric.buildActivity(ParamsSettingActivity.class).setup().get();

    private EditText field(int id) {
        return activity.findViewById(id);
    }

    /**
     * Both fields are set before OK is pressed, so validation sees the pair together while the
     * other fields keep their current text.
     */
    private void save(String interval, String touchDuration) {
        field(R.id.et_interval).setText(interval);
        field(R.id.et_touch_duration).setText(touchDuration);
        activity.findViewById(R.id.bt_ok).performClick();
    }

    @Test
    public void presetSavesAndOkClosesWithValuesKeptAfterRestart() {
        assertEquals("1000", field(R.id.et_interval).getText().toString());
        LinearLayout presets = activity.findViewById(R.id.ll_fastSet_buttons);
        assertEquals(7, presets.getChildCount());
        assertEquals("1 click every 2 s", ((Button) presets.getChildAt(3)).getText().toString());
        Button tenASecond = (Button) presets.getChildAt(1);
        assertEquals("10 clicks a second", tenASecond.getText().toString());

        // A preset fills the interval field and updates App at once but, unlike OK, leaves the
        // page open.
        tenASecond.performClick();
        assertEquals("100", field(R.id.et_interval).getText().toString());
        assertEquals(50, App.touchDuration);
        assertFalse(activity.isFinishing());

        field(R.id.et_active_times).setText("3");
        field(R.id.et_swipe_duration).setText("700");
        activity.findViewById(R.id.bt_ok).performClick();
        assertTrue(activity.isFinishing());

        // The four values are zeroed before the application's onCreate runs again, which proves
        // they are read back from storage and not left over in memory.
        App.interval = App.touchDuration = App.activeTimes = App.swipeDuration = 0;
        RuntimeEnvironment.getApplication().onCreate();
        assertEquals(100, App.interval);
        assertEquals(50, App.touchDuration);
        assertEquals(3, App.activeTimes);
        assertEquals(700, App.swipeDuration);
    }

    @Test
    public void inappropriateValuesAreClampedAndKeepThePageOpen() {
        // An empty interval is refused with the inappropriate-value toast, and the field falls
        // back to 1000, the value shown when the page opened.
        save("", "30");
        assertEquals(activity.getString(R.string.save_save_inappropriate_value), ShadowToast.getTextOfLatestToast());
        assertEquals("1000", field(R.id.et_interval).getText().toString());
        assertFalse(activity.isFinishing());

        // Zero is below the lower bound, so both fields are raised to 1 and the page stays open.
        save("0", "0");
        assertEquals(activity.getString(R.string.save_save_inappropriate_value), ShadowToast.getTextOfLatestToast());
        assertEquals("1", field(R.id.et_interval).getText().toString());
        assertEquals("1", field(R.id.et_touch_duration).getText().toString());
        assertFalse(activity.isFinishing());

        // Only the touch duration's cap of 60000 is checked here, and the page still stays open
        // after the clamp.
        save("90000", "70000");
        assertEquals("60000", field(R.id.et_touch_duration).getText().toString());
        assertFalse(activity.isFinishing());

        // A touch duration of 75 that is longer than an interval of 50 only brings up a different
        // toast: the interval is still saved and the page closes.
        save("50", "75");
        assertEquals(activity.getString(R.string.save_save_interal_larger_duration), ShadowToast.getTextOfLatestToast());
        assertEquals(50, App.interval);
        assertTrue(activity.isFinishing());
    }
}
