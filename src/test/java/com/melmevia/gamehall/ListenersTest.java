/*
 * Checks two touch helpers with real time and Thread.sleep. DebouncedClickListener lets one click
 * through per second, counted across all its instances. DoubleClickTouchListener calls back when
 * two ACTION_DOWN events come less than 800 ms apart.
 */
package com.melmevia.gamehall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.melmevia.gamehall.listener.DebouncedClickListener;
import com.melmevia.gamehall.listener.DoubleClickTouchListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class ListenersTest {

    @Test
    public void debouncedClicksShareOneSecondAcrossViews() throws Exception {
        AtomicInteger clicks = new AtomicInteger();
        View menu = new View(RuntimeEnvironment.getApplication());
        View close = new View(RuntimeEnvironment.getApplication());
        for (View view : new View[] {menu, close}) {
            view.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onThrottledClick(View v) {
                    clicks.incrementAndGet();
                }
            });
        }

        menu.performClick();
        // This click is on another view with its own listener, yet it falls within the same
        // second, so it is dropped. The window is shared.
        close.performClick();
        assertEquals(1, clicks.get());
        Thread.sleep(1000);
        close.performClick();
        assertEquals(2, clicks.get());
    }

    @Test
    public void twoDownsUnder800MsAreADoubleClickAndASlowSecondStartsAgain() throws Exception {
        AtomicInteger doubles = new AtomicInteger();
        // Each double click adds one to doubles.
        DoubleClickTouchListener listener = new DoubleClickTouchListener(doubles::incrementAndGet);
        View view = new View(RuntimeEnvironment.getApplication());
        MotionEvent down = MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0);
        MotionEvent up = MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0);

        assertTrue(listener.onTouch(view, down));
        // An ACTION_UP between two downs does not break the pair.
        listener.onTouch(view, up);
        listener.onTouch(view, down);
        assertEquals(1, doubles.get());

        // Starts a new pair after the counted double. Both downs carry the same event time, so the
        // 850 ms sleep can only matter if the listener times by the clock.
        listener.onTouch(view, down);
        Thread.sleep(850);
        listener.onTouch(view, down);
        assertEquals(1, doubles.get());
        // This down comes right after the late one, which started over, so it completes the second
        // double.
        listener.onTouch(view, down);
        assertEquals(2, doubles.get());
    }
}
