/*
 * A NullPointerException subtype that Intrinsics.throwNpe throws, with optional message.
 */
package com.valrelin.bdayphotocake.background.seek_bar_compat;

public class KotlinNullPointerException extends NullPointerException {

    public KotlinNullPointerException() {
        super();
    }

    public KotlinNullPointerException(String message) {
        super(message);
    }
}
