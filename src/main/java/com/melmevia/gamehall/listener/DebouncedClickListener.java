/*
 * A click handler that forwards a click to onThrottledClick only when at least 1000 ms have passed
 * since the last accepted click.
 */
package com.melmevia.gamehall.listener;

import android.view.View;

public abstract class DebouncedClickListener implements View.OnClickListener {
    /**
     * Static, so the 1-second window is shared by every instance: a click at t=1000 is accepted,
     * and any debounced view clicked at t=1500 is dropped.
     */
    private static long lastClickTime = 0;

    @Override
    public void onClick(View v) {
        long currentTimeMillis = System.currentTimeMillis();
        if (currentTimeMillis - lastClickTime >= 1000) { // 上次点击时间时间间隔大于1S
            lastClickTime = currentTimeMillis;
            onThrottledClick(v);
        }
    }

    public abstract void onThrottledClick(View v);
}
