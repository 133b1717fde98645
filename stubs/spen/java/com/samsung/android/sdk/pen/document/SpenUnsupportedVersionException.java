package com.samsung.android.sdk.pen.document;

/**
 * Stand-in (stubs/spen) for the pen SDK's SpenUnsupportedVersionException: the note file was written by a format version this reader does not know.
 */
public class SpenUnsupportedVersionException extends RuntimeException {
    public SpenUnsupportedVersionException(String message) {
        super(message);
    }
}
