package com.samsung.android.sdk.pen.engine;

/**
 * Stand-in (stubs/spen) for the pen SDK's SpenColorPickerListener: hears a color picked from the
 * canvas at (x, y).
 */
public interface SpenColorPickerListener {
    void onChanged(int color, int x, int y);
}
