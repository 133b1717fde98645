package com.samsung.android.sdk.pen;

/**
 * Stand-in (stubs/spen) for the pen SDK's SpenSettingRemoverInfo: the eraser's size (its diameter
 * in canvas pixels) and type.
 */
public class SpenSettingRemoverInfo {
    public float size = 20.0f;
    public int type = 0;

    public SpenSettingRemoverInfo() {
    }
}
