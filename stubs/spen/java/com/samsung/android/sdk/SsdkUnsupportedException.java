package com.samsung.android.sdk;

/**
 * Stand-in (stubs/spen) for the pen SDK's SsdkUnsupportedException: thrown by Spen.initialize when
 * the device cannot run the SDK.
 */
public class SsdkUnsupportedException extends Exception {
    public SsdkUnsupportedException(String message) {
        super(message);
    }
}
