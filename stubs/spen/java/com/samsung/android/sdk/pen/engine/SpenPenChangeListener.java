package com.samsung.android.sdk.pen.engine;

import com.samsung.android.sdk.pen.SpenSettingPenInfo;

/**
 * Stand-in (stubs/spen) for the pen SDK's SpenPenChangeListener: hears the surface view's pen
 * settings change.
 */
public interface SpenPenChangeListener {
    void onChanged(SpenSettingPenInfo info);
}
