package com.valrelin.bdayphotocake.background.seek_bar_compat;

/**
 * ClassCastException subtype that carries only a message.
 */
public class TypeCastException extends ClassCastException {

    /** Constructs a new TypeCastException with an error message. */
    public TypeCastException(String errorMessage) {
        super(errorMessage);
    }
}
