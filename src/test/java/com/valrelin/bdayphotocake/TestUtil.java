package com.valrelin.bdayphotocake;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Shared test helper: runs the main looper until a condition holds, for work done on other threads. */
public final class TestUtil {
    private TestUtil() {
    }

    /** Idles the main looper (delayed messages too) until {@code done} holds or about 10 s pass. */
    public static boolean idleUntil(BooleanSupplier done) {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (done.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return done.getAsBoolean();
    }
}
