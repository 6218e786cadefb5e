package com.ixdemex.clicker.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/**
 * Stand-in: no analytics service is connected, so each event is only logged with its values.
 */
public class EventTracker {
    private static EventTracker instance;

    public static synchronized EventTracker getInstance(Context context) {
        if (instance == null) {
            instance = new EventTracker();
        }
        return instance;
    }

    public void logEvent(String name, Bundle values) {
        Log.i("EventTracker", name + " " + values);
    }
}
