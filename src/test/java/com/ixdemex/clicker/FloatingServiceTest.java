/*
 * Robolectric tests that drive FloatingService with start commands carrying an "action" extra.
 * They then check three things: the windows held by the shadow WindowManager, the controller's
 * point views, and the gestures recorded by the shadow accessibility service. The main looper is
 * advanced by hand, so tap timing is checked to the millisecond. Static state in App and
 * ServiceState is set directly where a test needs it.
 */
package com.ixdemex.clicker;

import android.accessibilityservice.GestureDescription;
import android.content.Context;
import android.content.Intent;
import android.graphics.RectF;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdemex.clicker.accesibility.ClickService;
import com.ixdemex.clicker.accesibility.action.point.Point;
import com.ixdemex.clicker.accesibility.action.point.PointView;
import com.ixdemex.clicker.customising.CustomisingSizes;
import com.ixdemex.clicker.save.ConfigSaver;
import com.zidongdianji.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAccessibilityService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FloatingServiceTest {
    private ServiceController<FloatingService> service;

    @Before
    public void startService() {
        // Only create runs here; each test sends its own actions. Calling this again gives a new
        // service, as after a restart.
        service = Robolectric.buildService(FloatingService.class).create();
    }

    private void send(String action) {
        // Sends a command the way BaseClickActivity.sendAction does, with the action as the only
        // extra.
        service.withIntent(new Intent().putExtra("action", action)).startCommand(0, 0);
    }

    private List<View> windows() {
        // Windows are listed in the order added, so after show index 0 is the control panel.
        return ((ShadowWindowManagerImpl) Shadow.extract(service.get().getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    private List<PointView> points() {
        return service.get().getController().getPointViews();
    }

    private void press(int id) {
        // Clicks a control panel button, since window 0 is the panel.
        windows().get(0).findViewById(id).performClick();
    }

    private static void touch(View view, int action, float x, float y) {
        view.onTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0));
    }

    private static void drag(PointView view, float x, float y) {
        // A down at the view's origin followed by a move to (x, y); the tests expect the window
        // params to shift by that offset.
        touch(view, MotionEvent.ACTION_DOWN, 0, 0);
        touch(view, MotionEvent.ACTION_MOVE, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
    }

    @Test
    public void showAddsThePanelAndAddAndRemoveChangeThePoints() {
        send("show");
        press(R.id.bt_add);
        press(R.id.bt_add);
        // The panel plus two points.
        assertEquals(3, windows().size());
        assertEquals("2", ((TextView) points().get(1).findViewById(R.id.tv_index)).getText().toString());
        WindowManager.LayoutParams params = points().get(0).getWindowManagerParams();
        // The first point is centred, so its corner sits half a point size left of the screen
        // centre.
        int half = CustomisingSizes.getPointViewSize() / 2;
        assertEquals(RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().widthPixels / 2 - half, params.x);

        press(R.id.bt_remove);
        assertEquals(2, windows().size());
        // Remove drops the last point, leaving point 1 and the panel.
        assertEquals(1, points().size());
    }

    @Test
    @Config(instrumentedPackages = "com.ixdemex.clicker.accesibility.action.point") // its clock follows the looper
    public void dragMovesThePoint() {
        send("show");
        press(R.id.bt_add);
        drag(points().get(0), 100, 200);
        assertEquals(100, points().get(0).getWindowManagerParams().x);
        assertEquals(200, points().get(0).getWindowManagerParams().y);

        // A long-press drag up and to the left keeps moving, so the editor must not open.
        App.editMode = App.editModeLongPress;
        ServiceState.enabled = true;
        touch(points().get(0), MotionEvent.ACTION_DOWN, 300, 300);
        // Three 50 px steps 200 ms apart, 600 ms in all, with the finger down the whole time.
        for (int step = 1; step <= 3; step++) {
            idle(200);
            touch(points().get(0), MotionEvent.ACTION_MOVE, 300 - 50 * step, 300 - 50 * step);
        }
        touch(points().get(0), MotionEvent.ACTION_UP, 150, 150);
        // Waiting after the up shows that no dialog was queued.
        idle(1000);
        assertNull(ShadowDialog.getLatestDialog());
        // A new press held 600 ms without moving does open the editor.
        touch(points().get(0), MotionEvent.ACTION_DOWN, 150, 150);
        idle(600);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void editDialogSavesThePointAndReportsABlankField() {
        ServiceState.enabled = true;
        send("show");
        press(R.id.bt_add);
        PointView point = points().get(0);
        // A down and up with no move counts as a click and opens the edit dialog.
        touch(point, MotionEvent.ACTION_DOWN, 0, 0);
        touch(point, MotionEvent.ACTION_UP, 0, 0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        ((EditText) dialog.findViewById(R.id.et_delay)).setText("200");
        ((EditText) dialog.findViewById(R.id.et_touch_duration)).setText("100");
        ((EditText) dialog.findViewById(R.id.et_active_times)).setText("2");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Reading the file shows that the positive button both updates the point and saves.
        Point saved = ConfigSaver.loadConfig(service.get()).get(0);
        assertEquals(200, saved.delay);
        assertEquals(100, saved.duration);
        assertEquals(2, saved.count);

        ((EditText) dialog.findViewById(R.id.et_delay)).setText("300");
        ((EditText) dialog.findViewById(R.id.et_touch_duration)).setText("");
        ((EditText) dialog.findViewById(R.id.et_active_times)).setText("5");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Point kept = point.getPositionPoint();
        assertEquals(300, kept.delay);
        assertEquals(100, kept.duration);
        assertEquals(2, kept.count);
    }

    @Test
    public void hideKeepsThePointsAndLoadBringsThemBackAfterARestart() {
        send("show");
        press(R.id.bt_add);
        press(R.id.bt_add);
        // Moves the second point to (100, 200) so its position can be checked after the reload.
        drag(points().get(1), 100, 200);
        send("hide");
        // Hide removes the panel and both point windows.
        assertEquals(0, windows().size());
        send("show");
        // Show again re-attaches the same points without reading the file.
        assertEquals(3, windows().size());
        send("hide");

        // A new service instance, as after a restart, so the points can only come from the file
        // hide saved.
        startService();
        send("load_free_config");
        assertEquals(3, windows().size());
        // Reloaded points keep the file order and their numbering.
        assertEquals("2", ((TextView) points().get(1).findViewById(R.id.tv_index)).getText().toString());
        assertEquals(200, points().get(1).getWindowManagerParams().y);
    }

    @Test
    public void setActionsApplyVisibilityAndSizes() {
        // Sent before show, when the panel may not exist yet.
        send("set_control_panel_view_size");
        send("show");
        press(R.id.bt_add);
        App.pointsVisible = false;
        send("set_visible");
        assertEquals(View.GONE, points().get(0).getVisibility());

        float density = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().density;
        CustomisingSizes.setPointViewSize(60);
        send("set_point_view_size");
        // 60 dp is stored and read back by the view in px.
        assertEquals(Math.round(60 * density), points().get(0).findViewById(R.id.iv_target).getLayoutParams().width);
        // After updateViewLayout the point's layout params are still window params.
        assertTrue(points().get(0).getLayoutParams() instanceof WindowManager.LayoutParams);

        CustomisingSizes.setControlPanelViewSize(40);
        send("set_control_panel_view_size");
        assertEquals(Math.round(40 * density), windows().get(0).findViewById(R.id.bt_add).getLayoutParams().width);
    }

    private static void idle(long millis) {
        // Advances the paused main looper by millis, running every task that falls due in that
        // time.
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    private static List<GestureDescription.StrokeDescription> strokes(ClickService clickService) {
        List<GestureDescription.StrokeDescription> strokes = new ArrayList<>();
        for (ShadowAccessibilityService.GestureDispatch dispatch : shadowOf(clickService).getGesturesDispatched()) {
            // Each gesture click builds has exactly one stroke.
            strokes.add(dispatch.description().getStroke(0));
        }
        return strokes;
    }

    private ClickService connectClickService() {
        ClickService clickService = Robolectric.setupService(ClickService.class);
        // onServiceConnected is invoked by reflection so the service stores its instance and sets
        // ServiceState.enabled.
        ReflectionHelpers.callInstanceMethod(clickService, "onServiceConnected");
        return clickService;
    }

    private void startRunOfTwoPoints() {
        send("show");
        press(R.id.bt_add);
        press(R.id.bt_add);
        // Point 1 waits 200 ms, presses 100 ms and taps twice. Point 2 keeps zeros, so it uses
        // interval 1000 and touchDuration 75, and its corner x is 10.
        Point first = new Point();
        first.delay = 200;
        first.duration = 100;
        first.count = 2;
        points().get(0).setPoint(first);
        points().get(1).getWindowManagerParams().x = 10;
        press(R.id.bt_start);
    }

    @Test
    public void runTapsEachPointInTurnForTheGivenRounds() {
        ClickService clickService = connectClickService();
        App.activeTimes = 2;
        startRunOfTwoPoints();
        assertFalse(points().get(0).isCanDrag());
        assertFalse(points().get(1).isCanDrag());

        // Timeline: taps at 200 and 500 (after 200 + 100 + 200 ms), then point 2 after 100 + 1000
        // ms at 1600. So at 199 ms there are no strokes, at 1599 ms two, and at 1600 ms three.
        idle(199);
        assertEquals(0, strokes(clickService).size());
        idle(1);
        ImageView icon = points().get(0).findViewById(R.id.iv_target);
        assertEquals(R.drawable.target_action, shadowOf(icon.getDrawable()).getCreatedFromResId());
        idle(1399);
        assertEquals(2, strokes(clickService).size());
        idle(1);
        assertEquals(3, strokes(clickService).size());

        idle(10000);
        List<Long> durations = new ArrayList<>();
        for (GestureDescription.StrokeDescription stroke : strokes(clickService)) {
            durations.add(stroke.getDuration());
        }
        // Two rounds of point 1 twice at 100 ms, then point 2 once at 75 ms.
        assertEquals(Arrays.asList(100L, 100L, 75L, 100L, 100L, 75L), durations);
        RectF bounds = new RectF();
        strokes(clickService).get(2).getPath().computeBounds(bounds, true);
        // The third stroke is point 2's, tapped at its corner x of 10 plus half the point size.
        assertEquals(10 + CustomisingSizes.getPointViewSize() / 2, (int) bounds.left);
        // After the last round the run stops itself, restoring drag, the icon and the button
        // label.
        assertTrue(points().get(0).isCanDrag());
        assertEquals(R.drawable.target, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals("Start", ((TextView) windows().get(0).findViewById(R.id.bt_start)).getText().toString());
    }

    @Test
    public void stopEndsTheRunAtOnce() {
        ClickService clickService = connectClickService();
        startRunOfTwoPoints();
        // At 250 ms the first tap (at 200) is still pressed and the second is not yet due.
        idle(250);
        press(R.id.bt_start);
        idle(10000);
        // Stop removed the pending callbacks, so no tap follows the first.
        assertEquals(1, strokes(clickService).size());
        assertTrue(points().get(1).isCanDrag());
    }

    @Test
    public void startWithoutTheServiceOpensAccessibilitySettings() {
        // Start without the flag should show a toast and open settings, leaving the points
        // draggable.
        ServiceState.enabled = false;
        startRunOfTwoPoints();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.accessibility_needed), ShadowToast.getTextOfLatestToast());
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
        assertTrue(points().get(0).isCanDrag());
    }
}
