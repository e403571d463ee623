/*
 * Static helpers that check for nulls and compare objects, throwing IllegalStateException,
 * IllegalArgumentException or KotlinNullPointerException when a check fails. Each of those throws
 * passes the exception through sanitizeStackTrace first, which trims the stack so it starts after
 * the frames of this class.
 */
package com.valrelin.bdayphotocake.background.seek_bar_compat;

import com.valrelin.bdayphotocake.background.outline;

import java.util.Arrays;

public class Intrinsics {

    public static void checkExpressionValueIsNotNull(Object object, String message) {
        if (object == null) {
            IllegalStateException exception =
                    new IllegalStateException(outline.concat(message, " must not be null"));
            throw sanitizeStackTrace(exception);
        }
    }

    /**
     * Keeps only the frames after the last one whose class is this class. If no frame matches,
     * lastIntrinsic stays -1 and the whole trace is kept. The same throwable is returned, so
     * callers can write throw sanitizeStackTrace(...).
     */
    public static <T extends Throwable> T sanitizeStackTrace(T throwable) {
        String name = Intrinsics.class.getName();
        StackTraceElement[] stackTrace = throwable.getStackTrace();
        int size = stackTrace.length;

        int lastIntrinsic = -1;
        for (int i = 0; i < size; i++) {
            if (name.equals(stackTrace[i].getClassName())) {
                lastIntrinsic = i;
            }
        }

        throwable.setStackTrace(Arrays.copyOfRange(stackTrace, lastIntrinsic + 1, size));
        return throwable;
    }

    public static void throwNpe() {
        KotlinNullPointerException exception = new KotlinNullPointerException();
        throw sanitizeStackTrace(exception);
    }


    /**
     * Null-safe equality: two nulls are equal, a null never equals a non-null, and otherwise
     * obj1.equals decides.
     */
    public static boolean areEqual(Object obj1, Object obj2) {
        if (obj1 == null) {
            return obj2 == null;
        }

        return obj1.equals(obj2);
    }
    public static void throwParameterIsNullException(String paramName) {
        final StackTraceElement caller = Thread.currentThread().getStackTrace()[3];
        final String className = caller.getClassName();
        final String methodName = caller.getMethodName();

        IllegalArgumentException exception = new IllegalArgumentException("Parameter specified as non-null is null:"
                + " method " + className + "." + methodName + ", parameter " + paramName);
        throw sanitizeStackTrace(exception);
    }
}
