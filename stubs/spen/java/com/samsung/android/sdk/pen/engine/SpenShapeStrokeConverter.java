package com.samsung.android.sdk.pen.engine;

import android.graphics.PointF;
import android.graphics.RectF;

import com.samsung.android.sdk.pen.document.SpenObjectBase;
import com.samsung.android.sdk.pen.document.SpenObjectLine;
import com.samsung.android.sdk.pen.document.SpenObjectShape;
import com.samsung.android.sdk.pen.document.SpenObjectStroke;

import java.util.ArrayList;

/**
 * Stand-in (stubs/spen) for the pen SDK's SpenShapeStrokeConverter: traces a shape or line as
 * pen strokes (the outline of a rectangle or ellipse, the segment of a line) so it can be
 * animated like the strokes it came from.
 */
class SpenShapeStrokeConverter {
    private static final int POINTS = 48;
    private static final float PEN_SIZE = 4;

    SpenShapeStrokeConverter() {
    }

    ArrayList<SpenObjectStroke> Convert(SpenObjectBase object) {
        ArrayList<SpenObjectStroke> strokes = new ArrayList<SpenObjectStroke>();
        PointF[] points = new PointF[POINTS + 1];
        if (object instanceof SpenObjectLine) {
            PointF a = ((SpenObjectLine) object).getConnectorPosition(0);
            PointF b = ((SpenObjectLine) object).getConnectorPosition(1);
            for (int i = 0; i <= POINTS; i++) {
                float t = (float) i / POINTS;
                points[i] = new PointF(a.x + (b.x - a.x) * t, a.y + (b.y - a.y) * t);
            }
        } else if (object instanceof SpenObjectShape) {
            RectF r = object.getRect();
            boolean ellipse = ((SpenObjectShape) object).getShapeType() == SpenObjectShape.SHAPE_ELLIPSE;
            for (int i = 0; i <= POINTS; i++) {
                float t = (float) i / POINTS;
                points[i] = ellipse ? pointOnEllipse(r, t) : pointOnRectangle(r, t);
            }
        } else {
            return strokes;
        }
        float[] pressures = new float[points.length];
        int[] timeStamps = new int[points.length];
        for (int i = 0; i < points.length; i++) {
            pressures[i] = 1;
        }
        SpenObjectStroke stroke = new SpenObjectStroke("com.samsung.android.sdk.pen.pen.preload.InkPen", points, pressures, timeStamps);
        stroke.setPenSize(PEN_SIZE);
        strokes.add(stroke);
        return strokes;
    }

    private static PointF pointOnEllipse(RectF r, float t) {
        double angle = 2 * Math.PI * t;
        return new PointF((float) (r.centerX() + r.width() / 2 * Math.cos(angle)),
                (float) (r.centerY() + r.height() / 2 * Math.sin(angle)));
    }

    /** Clockwise from the top-left corner, t along the perimeter. */
    private static PointF pointOnRectangle(RectF r, float t) {
        float perimeter = 2 * (r.width() + r.height());
        float d = t * perimeter;
        if (d <= r.width()) {
            return new PointF(r.left + d, r.top);
        }
        d -= r.width();
        if (d <= r.height()) {
            return new PointF(r.right, r.top + d);
        }
        d -= r.height();
        if (d <= r.width()) {
            return new PointF(r.right - d, r.bottom);
        }
        d -= r.width();
        return new PointF(r.left, r.bottom - Math.min(d, r.height()));
    }
}
