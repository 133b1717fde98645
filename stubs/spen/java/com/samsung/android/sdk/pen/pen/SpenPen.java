package com.samsung.android.sdk.pen.pen;

/**
 * Stand-in (stubs/spen) for the pen SDK's SpenPen: a created pen with its default size.
 */
public class SpenPen {
    private final float mSize;

    SpenPen(float size) {
        mSize = size;
    }

    public float getSize() {
        return mSize;
    }
}
