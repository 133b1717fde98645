package com.samsung.android.sdk.pen;

import android.graphics.Color;

/**
 * Stand-in (stubs/spen) for the pen SDK's SpenSettingTextInfo: the settings of text boxes
 * (style is a Typeface style: 0 normal, 1 bold, 2 italic).
 */
public class SpenSettingTextInfo {
    public int color = Color.BLACK;
    public float size = 0;
    public int bgColor = Color.TRANSPARENT;
    public int style = 0;
    public String font = "Roboto-Regular";

    public SpenSettingTextInfo() {
    }
}
