package com.samsung.android.sdk.pen.engine;

import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import com.samsung.android.sdk.pen.document.SpenObjectBase;

import java.util.ArrayList;

/**
 * Stand-in (stubs/spen) for the pen SDK's SpenControlListener: hears the control (the frame and
 * context menu around selected objects) open, its menu items chosen and its close.
 */
public interface SpenControlListener {
    boolean onCreated(ArrayList<SpenObjectBase> objects, ArrayList<Rect> relativeRects,
                      ArrayList<SpenContextMenuItemInfo> menu, ArrayList<Integer> styles,
                      int pressType, PointF point);

    void onObjectChanged(ArrayList<SpenObjectBase> objects);

    void onRectChanged(RectF rect, SpenObjectBase object);

    void onRotationChanged(float angle, SpenObjectBase object);

    boolean onClosed(ArrayList<SpenObjectBase> objects);

    boolean onMenuSelected(ArrayList<SpenObjectBase> objects, int itemId);
}
