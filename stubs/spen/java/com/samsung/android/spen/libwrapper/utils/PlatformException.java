package com.samsung.android.spen.libwrapper.utils;

/**
 * Stand-in (stubs/spen) for the pen SDK's PlatformException: a platform service (here the media
 * recorder) failed.
 */
public class PlatformException extends Exception {
    public PlatformException(String message, Throwable cause) {
        super(message, cause);
    }
}
