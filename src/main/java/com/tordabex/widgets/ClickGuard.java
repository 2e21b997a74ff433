/*
 * Keeps, per instance, the time of the last accepted tap.
 */
package com.tordabex.widgets;

import android.os.SystemClock;

/**
 * Debounces taps: a tap within a second of the last accepted one is blocked.
 */
public class ClickGuard {
    private static final long INTERVAL_MS = 1000;
    private long lastClick;

    public boolean isBlocked() {
        long now = SystemClock.elapsedRealtime();
        if (lastClick != 0 && now - lastClick < INTERVAL_MS) {
            return true;
        }
        // Only accepted taps move the window: taps at 5000, 5900 and 6100 ms are accepted,
        // blocked, accepted.
        lastClick = now;
        return false;
    }
}
