package com.samsung.android.sdk.pen.engine;

import com.samsung.android.sdk.pen.SpenSettingRemoverInfo;

/**
 * Stand-in (stubs/spen) for the pen SDK's SpenRemoverChangeListener: hears the surface view's
 * eraser settings change.
 */
public interface SpenRemoverChangeListener {
    void onChanged(SpenSettingRemoverInfo info);
}
