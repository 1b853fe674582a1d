package com.zentaro.megracloud;

import android.os.Handler;
import android.os.Looper;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: a Handler on the main looper for an accessor to post to, and a wait for what the
 * completion was given. A test passes "(a, b) -> c.done(a, b)" as the completion.
 */
public final class Completion {
    public final Handler handler = new Handler(Looper.getMainLooper());
    private Object[] _values;

    public void done(Object... values) {
        _values = values;
    }

    /** Runs the main looper until the completion has run (10 s at most) and returns its arguments. */
    public Object[] await() {
        long end = System.currentTimeMillis() + 10000;
        while (_values == null) {
            if (System.currentTimeMillis() > end) throw new AssertionError("completion not called");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        Object[] values = _values;
        _values = null;
        return values;
    }

    /** The first argument, usually the error text (null on success). */
    public Object awaitFirst() {
        return await()[0];
    }
}
