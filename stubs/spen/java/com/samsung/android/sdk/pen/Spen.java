package com.samsung.android.sdk.pen;

import android.content.Context;
import android.view.InputDevice;

import com.samsung.android.sdk.SsdkUnsupportedException;

/**
 * Stand-in (stubs/spen) for the pen SDK's entry point Spen. The stand-in needs no native library,
 * so initialize always succeeds; isFeatureEnabled(DEVICE_PEN) tells whether a stylus is attached.
 */
public class Spen {
    /** Feature id: the device has a pen (stylus) input. */
    public static final int DEVICE_PEN = 0;

    private boolean mInitialized = false;

    public Spen() {
    }

    public void initialize(Context context, int maxCacheSize, int createWindow) throws SsdkUnsupportedException {
        if (context == null) {
            throw new SsdkUnsupportedException("context is null");
        }
        mInitialized = true;
    }

    public boolean isFeatureEnabled(int feature) {
        if (!mInitialized) {
            throw new IllegalStateException("Spen is not initialized");
        }
        if (feature == DEVICE_PEN) {
            for (int id : InputDevice.getDeviceIds()) {
                InputDevice device = InputDevice.getDevice(id);
                if (device != null && device.supportsSource(InputDevice.SOURCE_STYLUS)) {
                    return true;
                }
            }
        }
        return false;
    }
}
