package com.evvano.lullabies2.util;

import android.os.SystemClock;
import android.view.View;

/**
 * Runs doClick for a click, and drops the clicks that follow it within a second.
 */
public abstract class DebouncingTimedOnClickListener implements View.OnClickListener {
    private static final long DEBOUNCE_MILLIS = 1000;
    private long lastClickMillis = -DEBOUNCE_MILLIS;

    @Override
    public final void onClick(View view) {
        long now = SystemClock.uptimeMillis();
        if (now - lastClickMillis >= DEBOUNCE_MILLIS) {
            lastClickMillis = now;
            doClick(view);
        }
    }

    public abstract void doClick(View view);
}
