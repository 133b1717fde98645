package com.samsung.android.sdk.pen.pen;

/**
 * Stand-in (stubs/spen) for the pen SDK's SpenPenInfo: one installed pen, named by its pen class.
 */
public class SpenPenInfo {
    public String className;

    SpenPenInfo(String className) {
        this.className = className;
    }
}
