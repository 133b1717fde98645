package com.samsung.android.sdk.pen;

import android.graphics.Color;

/**
 * Stand-in (stubs/spen) for the pen SDK's SpenSettingPenInfo: the settings of the current pen.
 */
public class SpenSettingPenInfo {
    public String name = "com.samsung.android.sdk.pen.pen.preload.InkPen";
    public int color = Color.BLACK;
    public float size = 10.0f;
    public String advancedSetting = "";
    public boolean isCurvable = true;
    public int sizeLevel = 0;

    public SpenSettingPenInfo() {
    }
}
