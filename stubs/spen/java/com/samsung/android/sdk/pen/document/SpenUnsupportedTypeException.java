package com.samsung.android.sdk.pen.document;

/**
 * Stand-in (stubs/spen) for the pen SDK's SpenUnsupportedTypeException: the file is not a note document.
 */
public class SpenUnsupportedTypeException extends RuntimeException {
    public SpenUnsupportedTypeException(String message) {
        super(message);
    }
}
