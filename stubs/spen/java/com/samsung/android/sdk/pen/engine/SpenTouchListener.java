package com.samsung.android.sdk.pen.engine;

import android.view.MotionEvent;
import android.view.View;

/**
 * Stand-in (stubs/spen) for the pen SDK's SpenTouchListener: sees each touch of the surface view
 * before its tool does; true consumes the event.
 */
public interface SpenTouchListener {
    boolean onTouch(View view, MotionEvent event);
}
