package com.samsung.android.sdk.pen;

/**
 * Stand-in (stubs/spen) for the pen SDK's SpenSettingSelectionInfo: the selection tool's type.
 */
public class SpenSettingSelectionInfo {
    public int type = 0;

    public SpenSettingSelectionInfo() {
    }
}
