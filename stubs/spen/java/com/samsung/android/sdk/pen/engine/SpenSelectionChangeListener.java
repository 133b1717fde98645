package com.samsung.android.sdk.pen.engine;

import com.samsung.android.sdk.pen.SpenSettingSelectionInfo;

/**
 * Stand-in (stubs/spen) for the pen SDK's SpenSelectionChangeListener: hears the surface view's
 * selection settings change.
 */
public interface SpenSelectionChangeListener {
    void onChanged(SpenSettingSelectionInfo info);
}
