/*
 * An accessibility service that stores its instance and sets ServiceState.enabled when connected,
 * and clears both on unbind. FloatingController checks that flag before a run and taps through
 * getInstance. Accessibility events and interrupts are ignored. click dispatches a single-stroke
 * gesture without a callback.
 */
package com.ixdemex.clicker.accesibility;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.GestureDescription;
import android.content.Intent;
import android.graphics.Path;
import android.view.accessibility.AccessibilityEvent;

import com.ixdemex.clicker.ServiceState;

/**
 * Sends the taps, as gestures, while the user has it turned on.
 */
public class ClickService extends AccessibilityService {
    private static ClickService instance;

    public static ClickService getInstance() {
        return instance;
    }

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        instance = this;
        ServiceState.enabled = true;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        ServiceState.enabled = false;
        instance = null;
        return super.onUnbind(intent);
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
    }

    @Override
    public void onInterrupt() {
    }

    /**
     * Presses (x, y) for duration ms.
     */
    public void click(int x, int y, int duration) {
        Path path = new Path();
        // A path with one point and no line makes the stroke a press in place. It starts at once
        // (start time 0) and lasts duration ms.
        path.moveTo(x, y);
        GestureDescription gesture = new GestureDescription.Builder()
                .addStroke(new GestureDescription.StrokeDescription(path, 0, duration))
                .build();
        dispatchGesture(gesture, null, null);
    }
}
