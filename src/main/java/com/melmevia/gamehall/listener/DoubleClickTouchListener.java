/*
 * A touch listener that counts ACTION_DOWN events and calls the callback when two presses arrive
 * less than 800 ms apart. It keeps its tap count and first-tap time between events.
 */
package com.melmevia.gamehall.listener;

import android.view.MotionEvent;
import android.view.View;

public class DoubleClickTouchListener implements View.OnTouchListener {
    private DoubleClickListener listener;
    private int clickCount = 0;
    private long firstClickTime = 0;
    private long secondClickTime = 0;

    public DoubleClickTouchListener(DoubleClickListener l) {
        listener = l;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            clickCount++;
            if (1 == clickCount) {
                firstClickTime = System.currentTimeMillis();
            } else if (2 == clickCount) {
                secondClickTime = System.currentTimeMillis();
                // Example: presses at t=0 and t=500 give 500 < 800, which fires the callback and
                // resets the count. A second press at t=900 does not fire.
                if (secondClickTime - firstClickTime < 800) {
                    if (listener != null) {
                        listener.onDoubleClick();
                    }
                    clickCount = 0;
                    firstClickTime = 0;
                } else {
                    // A slow second press counts as a new first press, so presses at 0, 900 and
                    // 1200 fire on the third press (1200 - 900 = 300).
                    firstClickTime = secondClickTime;
                    clickCount = 1;
                }
            }
        }
        // Returning true consumes every event, including non-DOWN events, so the view's own touch
        // handling, such as its click listener, does not run.
        return true;
    }

    public interface DoubleClickListener {
        void onDoubleClick();
    }
}
