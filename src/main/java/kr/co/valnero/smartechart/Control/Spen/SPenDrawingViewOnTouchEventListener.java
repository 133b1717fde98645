/*
 * Single-method callback receiving the touched View and its MotionEvent.
 */
package kr.co.valnero.smartechart.Control.Spen;

import android.view.MotionEvent;
import android.view.View;

public interface SPenDrawingViewOnTouchEventListener {
    public void onTouch(View v, MotionEvent event);
}
