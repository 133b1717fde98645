package com.samsung.android.sdk.pen.document;

/**
 * Stand-in (stubs/spen) for the pen SDK's SpenInvalidPasswordException: the note file is locked by a password (the stand-in writes no passwords, so it is never thrown).
 */
public class SpenInvalidPasswordException extends RuntimeException {
    public SpenInvalidPasswordException(String message) {
        super(message);
    }
}
