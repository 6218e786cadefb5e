/*
 * Wraps the system WindowManager taken from the given Context. It passes add, remove and layout
 * updates through unchanged, so FloatingController makes all its overlay calls on one object.
 */
package com.ixdemex.clicker;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

/**
 * The system WindowManager that holds the floating windows.
 */
public class FloatingWindowManager {
    private final WindowManager windowManager;

    public FloatingWindowManager(Context context) {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    public void addView(View view, ViewGroup.LayoutParams params) {
        windowManager.addView(view, params);
    }

    public void removeView(View view) {
        windowManager.removeView(view);
    }

    public void updateViewLayout(View view, ViewGroup.LayoutParams params) {
        windowManager.updateViewLayout(view, params);
    }
}
