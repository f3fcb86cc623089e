package com.tools.frp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import app.logdb.LogDatabase;
import libfrp.FrpLogListener;
import libfrp.Libfrp;

/**
 * Runs the main looper until work that the app hands to its background threads has come back.
 */
public class Waiter {
    public static void until(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    /**
     * LogDatabase registers its listener with the core on a thread of its own.
     */
    public static FrpLogListener untilLogging() throws Exception {
        LogDatabase.startLogging();
        Field listener = Libfrp.class.getDeclaredField("listener");
        listener.setAccessible(true);
        until(() -> {
            try {
                return listener.get(null) != null;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        return (FrpLogListener) listener.get(null);
    }
}
