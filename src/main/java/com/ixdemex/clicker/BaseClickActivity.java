/*
 * Builds the main screen and sends each user command to FloatingService as an Intent whose
 * "action" extra names it. Check boxes and size bars first store their value in SettingStore. They
 * then update App's static fields or CustomisingSizes, and some also send an action so the shown
 * windows pick up the change. Commands that open windows are sent only once the overlay permission
 * is granted.
 */
package com.ixdemex.clicker;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixdemex.clicker.customising.CustomisingSizes;
import com.ixdemex.clicker.setting.ParamsSettingActivity;
import com.ixdemex.clicker.storage.SettingStore;
import com.zidongdianji.R;

import java.util.function.Consumer;
import java.util.function.IntConsumer;

/**
 * The main screen: starts and stops the floating window and holds its display settings.
 */
public class BaseClickActivity extends BaseActivity {
    /**
     * The SeekBar itself runs from 0 to MAX_SIZE_DP - MIN_SIZE_DP, that is 0 to 112. Its progress
     * is offset by MIN_SIZE_DP to give dp.
     */
    private static final int MIN_SIZE_DP = 16;
    private static final int MAX_SIZE_DP = 128;

    protected void initViews() {
        setContentView(R.layout.activity_main);
        // Show and load are sent only with the overlay permission. Without it, canDrawOverlays
        // opens the permission page and nothing is sent.
        findViewById(R.id.bt_show).setOnClickListener(v -> {
            if (canDrawOverlays()) {
                sendAction("show");
            }
        });
        findViewById(R.id.bt_hide).setOnClickListener(v -> sendAction("hide"));
        findViewById(R.id.bt_load).setOnClickListener(v -> {
            if (canDrawOverlays()) {
                sendAction("load_free_config");
            }
        });
        findViewById(R.id.bt_settings).setOnClickListener(
                v -> startActivity(new Intent(this, ParamsSettingActivity.class)));
        // Visibility reaches the shown points at once through set_visible. The edit mode and
        // status bar flags only change App's fields and take effect where those fields are next
        // read.
        initCheckBox(R.id.cb_points_visible, "points_visible", App.pointsVisible, checked -> {
            App.pointsVisible = checked;
            sendAction("set_visible");
        });
        initCheckBox(R.id.cb_edit_mode, "edit_mode", App.editMode == App.editModeLongPress,
                checked -> App.editMode = checked ? App.editModeLongPress : App.editModeClick);
        initCheckBox(R.id.cb_ignore_status_bar, "ignore_status_bar_height", App.ignoreStatusBarHeight,
                checked -> App.ignoreStatusBarHeight = checked);
        // CustomisingSizes returns px, so initSizeBar converts the size back to dp. Each move
        // stores the new dp, then asks the service to resize the windows.
        initSizeBar(R.id.sb_point_size, R.id.tv_point_size, R.string.main_point_size,
                CustomisingSizes.getPointViewSize(), dp -> {
                    CustomisingSizes.setPointViewSize(dp);
                    sendAction("set_point_view_size");
                });
        initSizeBar(R.id.sb_panel_size, R.id.tv_panel_size, R.string.main_panel_size,
                CustomisingSizes.getControlPanelViewSize(), dp -> {
                    CustomisingSizes.setControlPanelViewSize(dp);
                    sendAction("set_control_panel_view_size");
                });
    }

    private void sendAction(String action) {
        // startService delivers each action as a new start command, and starts the service first
        // if it is not running.
        startService(new Intent(this, FloatingService.class).putExtra("action", action));
    }

    /**
     * Where the overlay permission is missing, opens its settings page instead.
     */
    private boolean canDrawOverlays() {
        if (Settings.canDrawOverlays(this)) {
            return true;
        }
        startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())));
        return false;
    }

    /**
     * Shows the setting, then stores each change as 0 or 1 under key and applies it.
     */
    private void initCheckBox(int id, String key, boolean checked, Consumer<Boolean> apply) {
        CheckBox checkBox = findViewById(id);
        checkBox.setChecked(checked);
        checkBox.setOnCheckedChangeListener((button, isChecked) -> {
            // Booleans are kept as 0 or 1 because App.onCreate reads these keys back with == 1.
            SettingStore.putInt(this, key, isChecked ? 1 : 0);
            apply.accept(isChecked);
        });
    }

    /**
     * A bar from MIN_SIZE_DP to MAX_SIZE_DP; each move is labelled and applied in dp.
     */
    private void initSizeBar(int barId, int labelId, int labelRes, int sizePx, IntConsumer apply) {
        TextView label = findViewById(labelId);
        SeekBar bar = findViewById(barId);
        // Stored sizes are dp turned into px, so dividing by density gives dp back. For example,
        // 144 px at density 3 is 48 dp, which is progress 48 - 16 = 32.
        int dp = Math.round(sizePx / getResources().getDisplayMetrics().density);
        label.setText(getString(labelRes, dp));
        bar.setMax(MAX_SIZE_DP - MIN_SIZE_DP);
        bar.setProgress(dp - MIN_SIZE_DP);
        // The listener is set after setProgress, so placing the bar at its start position neither
        // stores nor resends the size.
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                label.setText(getString(labelRes, MIN_SIZE_DP + progress));
                apply.accept(MIN_SIZE_DP + progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }
}
