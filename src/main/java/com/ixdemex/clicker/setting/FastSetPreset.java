/*
 * Plain pair of preset values, interval and touch duration, in milliseconds.
 */
package com.ixdemex.clicker.setting;

class FastSetPreset {
    int interval;
    int touchDuration;
}
