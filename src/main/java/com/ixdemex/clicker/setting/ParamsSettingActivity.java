/*
 * Lets the user edit the clicker's interval, touch duration, repeat count and swipe duration,
 * which live in static fields of App, and persists them through SettingStore. initViews binds the
 * inputs, fills them from App through refreshInputs, wires cancel and OK, and rebuilds a row of
 * preset buttons. Because it runs from both onCreate and onResume, the fields are refilled from
 * App each time the page comes back. saveParams parses the inputs, clamps the durations, writes
 * App and the store, and logs the save with EventTracker. OK closes the page only when nothing
 * failed, while a preset saves and stays open.
 */
package com.ixdemex.clicker.setting;

import android.accessibilityservice.GestureDescription;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ixdemex.clicker.App;
import com.ixdemex.clicker.BaseActivity;
import com.ixdemex.clicker.analytics.EventTracker;
import com.ixdemex.clicker.storage.SettingStore;
import com.zidongdianji.R;

import java.util.ArrayList;

// 这个页面只完成了一个任务，设置参数
public class ParamsSettingActivity extends BaseActivity {
    private static String TAG = "ParamsSetting";

    EditText intervalInput;
    EditText touchDurationInput;
    EditText activeTimesInput;
    EditText swipeDurationInput;
    Button cancelButton;
    Button okButton;

    LinearLayout fastSetButtons;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_params_setting);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        initViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        switch (item.getItemId()) {
            // The toolbar's up arrow simply closes the page; any other item goes to the
            // superclass.
            case android.R.id.home:
                finish();
                break;
            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }
        return ret;
    }
    private void initViews() {
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        intervalInput = findViewById(R.id.et_interval);
        touchDurationInput = findViewById(R.id.et_touch_duration);
        activeTimesInput = findViewById(R.id.et_active_times);
        swipeDurationInput = findViewById(R.id.et_swipe_duration);
        cancelButton = findViewById(R.id.bt_cancel);
        okButton = findViewById(R.id.bt_ok);

        // Overwrites the inputs with App's values, so text typed but not saved is lost when the
        // page resumes.
        refreshInputs();

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.bt_cancel: {

                        // Cancel only logs an event and closes; nothing is saved.
                        Bundle itemBundle = new Bundle();
                        itemBundle.putString("item_id", "params_save_cancel");
                        itemBundle.putString("item_name", "params_save_cancel");
                        EventTracker.getInstance(App.getAppContext()).logEvent("select_content", itemBundle);

                        finish();
                        break;
                    }

                    case R.id.bt_ok:
                        // true means the page closes if every value was accepted.
                        saveParams(true);
                        break;
                }
            }
        };

        cancelButton.setOnClickListener(onClickListener);
        okButton.setOnClickListener(onClickListener);

        initFastSetButtons();
    }

    //  点击快速设置预置的按钮时，可以快速配置触屏间隔和持续时间的，该函数构造的界面完成了该功能
    private void initFastSetButtons() {
        fastSetButtons = findViewById(R.id.ll_fastSet_buttons);
        ArrayList<FastSetPreset> presets = new ArrayList<>();
        FastSetPreset preset;

        preset = new FastSetPreset();
        preset.interval = 1000;
        preset.touchDuration = 75;
        presets.add(preset);

        preset = new FastSetPreset();
        preset.interval = 100;
        preset.touchDuration = 50;
        presets.add(preset);

        preset = new FastSetPreset();
        preset.interval = 50;
        preset.touchDuration = 20;
        presets.add(preset);

        preset = new FastSetPreset();
        preset.interval = 2000;
        preset.touchDuration = 75;
        presets.add(preset);

        preset = new FastSetPreset();
        preset.interval = 33;
        preset.touchDuration = 10;
        presets.add(preset);

        preset = new FastSetPreset();
        preset.interval = 5000;
        preset.touchDuration = 75;
        presets.add(preset);

        preset = new FastSetPreset();
        preset.interval = 20;
        preset.touchDuration = 10;
        presets.add(preset);


        // Cleared first because initViews runs again on every resume and would otherwise append a
        // second set of buttons.
        fastSetButtons.removeAllViews();

        for(final FastSetPreset p : presets) {
            Button button = new Button(this);

            String label = "";
            // Integer division picks the label. For example, 33 ms gives 30 per second and 1000 ms
            // gives 1, while 2000 ms gives 0 and falls to the else branch, where 2000/1000 = 2
            // seconds. A preset interval of 0 would throw here, so every preset must be positive.
            int v = 1000 / p.interval;
            if (v >= 1) {
                label = getResources().getString(R.string.fast_setup_fast, String.valueOf(v));
            } else {
                v = p.interval / 1000;

                String vs = String.valueOf(v);
                // A count of 1 is passed as an empty string; with these presets this branch is
                // reached only for 2000 and 5000, so it applies to intervals of 1000–1999 ms.
                if (v == 1) {
                    vs = "";
                }

                label = getResources().getString(R.string.fast_setup_noraml, "1", vs);
            }

            button.setText(label);
            // The loop variable is final so each listener keeps its own preset. The swipe input is
            // reset to App's stored value, while the repeat count keeps whatever is typed, and
            // both are saved with the preset. Passing false keeps the page open.
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    intervalInput.setText(String.valueOf(p.interval));
                    touchDurationInput.setText(String.valueOf(p.touchDuration));
                    swipeDurationInput.setText(String.valueOf(App.swipeDuration));
                    saveParams(false);
                }
            });
            fastSetButtons.addView(button);
        }
    }

    // 从配置中刷新间隔时间，点击持续时间等选项
    private void refreshInputs() {
        // Guards calls made before initViews has bound the inputs.
        if (intervalInput != null) intervalInput.setText(String.valueOf(App.interval));
        if (touchDurationInput != null) touchDurationInput.setText(String.valueOf(App.touchDuration));
        if (activeTimesInput != null) activeTimesInput.setText(String.valueOf(App.activeTimes));
        if (swipeDurationInput != null) swipeDurationInput.setText(String.valueOf(App.swipeDuration));
    }

    // 保存间隔时间，点击持续时间等选项
    private void saveParams(boolean finish) {
        int interval, touchDuration, activeTimes, swipeDuration;
        // Each field starts from its current value. Parsing stops at the first bad field, so
        // fields parsed before it take the new text and the rest keep the old values. A parse
        // error sets failed, so the page stays open and shows what was saved.
        boolean failed = false;
        activeTimes = App.activeTimes;
        interval = App.interval;
        touchDuration = App.touchDuration;
        swipeDuration = App.swipeDuration;
        try {
            activeTimes = Integer.valueOf(activeTimesInput.getText().toString());
            interval = Integer.valueOf(intervalInput.getText().toString());
            touchDuration = Integer.valueOf(touchDurationInput.getText().toString());
            swipeDuration = Integer.valueOf(swipeDurationInput.getText().toString());
        } catch (Exception e) {
            e.printStackTrace();
            failed = true;
        }
        // Logged before any clamping, so the event records the parsed values even when they are
        // rejected below.
        Bundle itemBundle = new Bundle();
        itemBundle.putString("item_id", "params_save");
        itemBundle.putString("item_name", "params_save");
        itemBundle.putString("interval", String.valueOf(interval));
        itemBundle.putString("activeTimes", String.valueOf(activeTimes));
        itemBundle.putString("touchDuration", String.valueOf(touchDuration));
        itemBundle.putString("swipeDuration", String.valueOf(swipeDuration));
        EventTracker.getInstance(App.getAppContext()).logEvent("select_content", itemBundle);
        int durationmax  = touchDuration;
        // A zero or negative touch duration is stored as 1 ms and counts as a failure.
        if (durationmax <= 0)  {
            durationmax = 1;
            failed = true;
        }

        // 手势时长受系统上限限制
        if (!App.isRootMode() && Build.VERSION.SDK_INT > Build.VERSION_CODES.M  ) {
            if ( touchDuration > GestureDescription.getMaxGestureDuration())
            {
                failed = true;

                try {
                    durationmax = (int) GestureDescription.getMaxGestureDuration();
                } catch (Exception e) {
                    e.printStackTrace();
                    durationmax = 60*1000;
                }
            }
        }
        int intervalmax = interval;
        // A zero or negative interval becomes 1 ms and counts as a failure.
        if (intervalmax <= 0) {
            failed = true;
            intervalmax = 1;
        }
        // This is only a warning, and failed is left unchanged. For example, interval 50 with
        // duration 75 still saves, and OK still closes.
        if(intervalmax <= durationmax)
        {
            Toast.makeText(getBaseContext(), R.string.save_save_interal_larger_duration, Toast.LENGTH_SHORT).show();
        }

        // App is updated before writing to the store so that refreshInputs below shows the clamped
        // values.
        App.activeTimes = activeTimes;
        App.interval = intervalmax;
        App.touchDuration = durationmax;
        App.swipeDuration = swipeDuration;

        SettingStore.putInt(getBaseContext(), "interval", App.interval);
        SettingStore.putInt(getBaseContext(), "activeTimes",  App.activeTimes);
        SettingStore.putInt(getBaseContext(), "touchDuration", App.touchDuration);
        SettingStore.putInt(getBaseContext(), "swipe_duration", App.swipeDuration);


        // After a failure the inputs show what was actually stored in place of the typed text, and
        // the page stays open even for OK.
        if (failed)
        {
            Toast.makeText(getBaseContext(), R.string.save_save_inappropriate_value, Toast.LENGTH_SHORT).show();
            refreshInputs();
        }
        else if (finish) {
            finish();
        }
    }
}
