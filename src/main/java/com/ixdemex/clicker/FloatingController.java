/*
 * Owns the overlay windows: one control panel plus a list of PointView windows. Each window's
 * Point gives where to tap, the wait before the tap, how long to press and how many times. prepare
 * builds windowManager and the panel, and the other methods use both, so it has to run first. The
 * shown flag records whether windows are attached; points added while hidden are attached later by
 * show. A run walks pointViews in order on the main-thread Handler: scheduleTap waits the delay,
 * then tap presses through ClickService and waits the duration before scheduling the next step,
 * until stopRun clears the handler.
 */
package com.ixdemex.clicker;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.ixdemex.clicker.accesibility.ClickService;
import com.ixdemex.clicker.accesibility.action.point.Point;
import com.ixdemex.clicker.accesibility.action.point.PointView;
import com.ixdemex.clicker.customising.CustomisingSizes;
import com.ixdemex.clicker.save.ConfigSaver;
import com.zidongdianji.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The floating windows, the control panel and the numbered points, and the run that taps the
 * points in turn.
 */
public class FloatingController {
    private final Context context;
    /**
     * Every run step is posted here, which lets stopRun cancel them all with one
     * removeCallbacksAndMessages(null).
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<PointView> pointViews = new ArrayList<>();
    private FloatingWindowManager windowManager;
    private ViewGroup controlPanel;
    private Button startButton;
    private boolean shown;

    /**
     * round counts finished passes over pointViews, pointIndex is the point to tap next, and
     * tapsDone counts the repeats of that point so far.
     */
    private boolean running;
    private int round;
    private int pointIndex;
    private int tapsDone;

    public FloatingController(Context context) {
        this.context = context;
    }

    public void prepare() {
        // Only the first call builds the views, so later calls keep the same panel and points.
        if (windowManager != null) {
            return;
        }
        windowManager = new FloatingWindowManager(context);
        controlPanel = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.control_panel, null);
        startButton = controlPanel.findViewById(R.id.bt_start);
        controlPanel.findViewById(R.id.bt_add).setOnClickListener(v -> {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            // Centres the new point by placing its window corner half a point size up and left of
            // the screen centre. For example, 1080 px wide with 144 px points gives x = 540 - 72 =
            // 468.
            int half = CustomisingSizes.getPointViewSize() / 2;
            addPoint(new Point(), metrics.widthPixels / 2 - half, metrics.heightPixels / 2 - half);
        });
        controlPanel.findViewById(R.id.bt_remove).setOnClickListener(v -> {
            // Removes the highest-numbered point. Its window is detached only while shown, because
            // a hidden point has none attached.
            if (!pointViews.isEmpty()) {
                PointView last = pointViews.remove(pointViews.size() - 1);
                if (shown) {
                    windowManager.removeView(last);
                }
            }
        });
        startButton.setOnClickListener(v -> {
            if (running) {
                stopRun();
            } else {
                startRun();
            }
        });
        // Applies the stored button size to the panel that was just inflated.
        refreshControlPanelViewSize();
    }

    public void show() {
        if (shown) {
            return;
        }
        shown = true;
        windowManager.addView(controlPanel, windowParams());
        for (PointView view : pointViews) {
            addWindow(view);
        }
    }

    /**
     * Removes every window; the points stay for the next show.
     */
    public void hide() {
        // Any run is stopped even if the windows are already hidden, so no tap is left pending.
        stopRun();
        if (!shown) {
            return;
        }
        // The points are written out before their windows go, so loadFreeConfig can restore them
        // after a restart.
        ConfigSaver.saveConfig(context);
        shown = false;
        windowManager.removeView(controlPanel);
        removePointWindows();
    }

    public void loadFreeConfig() {
        // The file is read before the current points are dropped. Points are rebuilt in file order
        // and numbered 1, 2 and so on. If the windows are already shown, addPoint attaches each
        // point and show then returns early; otherwise show attaches the panel and all points.
        List<Point> points = ConfigSaver.loadConfig(context);
        stopRun();
        if (shown) {
            removePointWindows();
        }
        pointViews.clear();
        for (Point point : points) {
            // Saved x and y are window corners, so they go straight into the layout params.
            addPoint(point, point.x, point.y);
        }
        show();
    }

    public void updateVisibility() {
        for (PointView view : pointViews) {
            // Only the view visibility changes. The windows stay attached, and a run still taps
            // hidden points.
            view.setVisibility(pointVisibility());
        }
    }

    public void refreshPointViewSize() {
        for (PointView view : pointViews) {
            // Only attached windows need updateViewLayout to take the view's new size.
            view.refreshViewSize();
            if (shown) {
                windowManager.updateViewLayout(view, view.getWindowManagerParams());
            }
        }
    }

    public void refreshControlPanelViewSize() {
        // Before prepare there is no panel, and prepare applies the size itself once it has built
        // one.
        if (controlPanel == null) {
            return;
        }
        int size = CustomisingSizes.getControlPanelViewSize();
        // Every direct child of the panel gets the same square size in px.
        for (int i = 0; i < controlPanel.getChildCount(); i++) {
            View button = controlPanel.getChildAt(i);
            ViewGroup.LayoutParams params = button.getLayoutParams();
            params.width = size;
            params.height = size;
            button.setLayoutParams(params);
        }
    }

    public List<PointView> getPointViews() {
        return pointViews;
    }

    /**
     * A new point numbered next, its window corner at (x, y).
     */
    private void addPoint(Point point, int x, int y) {
        PointView view = new PointView(context, windowManager);
        // Numbers are 1-based list positions. After the last point is removed, the next point
        // added reuses its number.
        point.index = pointViews.size() + 1;
        view.setPoint(point);
        view.setIndex(point.index);
        view.setVisibility(pointVisibility());
        WindowManager.LayoutParams params = windowParams();
        params.x = x;
        params.y = y;
        view.setWindowManagerParams(params);
        pointViews.add(view);
        if (shown) {
            addWindow(view);
        }
    }

    private static int pointVisibility() {
        return App.pointsVisible ? View.VISIBLE : View.GONE;
    }

    private void removePointWindows() {
        for (PointView view : pointViews) {
            windowManager.removeView(view);
        }
    }

    private void addWindow(PointView view) {
        windowManager.addView(view, view.getWindowManagerParams());
        view.setCanDrag(true);
    }

    private static WindowManager.LayoutParams windowParams() {
        // Android O and later require TYPE_APPLICATION_OVERLAY for app overlays; TYPE_SYSTEM_ALERT
        // is used on older versions.
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        // FLAG_NOT_FOCUSABLE leaves key input to the app underneath. TOP|LEFT gravity makes x and
        // y offsets from the screen's top-left corner.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.LEFT;
        return params;
    }

    private void startRun() {
        // Without a connected ClickService no tap can be sent, so the user is sent to
        // accessibility settings and the run state is left unchanged. NEW_TASK lets the activity
        // start from a context that may not be an activity.
        if (!ServiceState.enabled) {
            Toast.makeText(context, R.string.accessibility_needed, Toast.LENGTH_LONG).show();
            context.startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            return;
        }
        running = true;
        round = 0;
        pointIndex = 0;
        tapsDone = 0;
        // Dragging is turned off during the run so the points keep the positions being tapped.
        for (PointView view : pointViews) {
            view.setCanDrag(false);
        }
        startButton.setText(R.string.panel_stop);
        scheduleTap();
    }

    /**
     * Waits the next point's delay, or ends the run after App.activeTimes rounds (never where it
     * is 0 or less).
     */
    private void scheduleTap() {
        // Past the last point a round ends and the index wraps to the first point.
        if (pointIndex >= pointViews.size()) {
            pointIndex = 0;
            round++;
        }
        // Checked before every step, so an emptied list, a disconnected service or a finished
        // round count ends the run. With activeTimes 2 and two points tapped once each, the run
        // stops when round reaches 2 after four taps.
        if (pointViews.isEmpty() || !ServiceState.enabled || (App.activeTimes > 0 && round >= App.activeTimes)) {
            stopRun();
            return;
        }
        PointView view = pointViews.get(pointIndex);
        int delay = view.getClickPoint().delay;
        // A delay of 0 or less falls back to App.interval. For example, delay 200 waits 200 ms,
        // while delay 0 waits the 1000 ms default.
        handler.postDelayed(() -> tap(view), delay > 0 ? delay : App.interval);
    }

    private void tap(PointView view) {
        Point point = view.getClickPoint();
        // A duration of 0 or less falls back to App.touchDuration, which defaults to 75 ms.
        int duration = point.duration > 0 ? point.duration : App.touchDuration;
        view.setActionView(true);
        ClickService.getInstance().click(point.x, point.y, duration);
        // The next step waits out the press, so the next tap starts after this duration plus the
        // next point's delay.
        handler.postDelayed(() -> {
            view.setActionView(false);
            // A count of 0 or less still taps once. With count 2 the same point is tapped twice
            // before pointIndex moves on.
            if (++tapsDone >= Math.max(point.count, 1)) {
                tapsDone = 0;
                pointIndex++;
            }
            scheduleTap();
        }, duration);
    }

    private void stopRun() {
        // Returns at once when no run is active, so hide and loadFreeConfig can call it either
        // way.
        if (!running) {
            return;
        }
        running = false;
        // Drops any pending delay or press-end callback, so no further tap follows a stop.
        handler.removeCallbacksAndMessages(null);
        for (PointView view : pointViews) {
            view.setActionView(false);
            view.setCanDrag(true);
        }
        startButton.setText(R.string.panel_start);
    }
}
