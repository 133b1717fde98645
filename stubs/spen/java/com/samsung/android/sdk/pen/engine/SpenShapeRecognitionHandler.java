package com.samsung.android.sdk.pen.engine;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;

import com.samsung.android.sdk.pen.document.SpenObjectBase;
import com.samsung.android.sdk.pen.document.SpenObjectLine;
import com.samsung.android.sdk.pen.document.SpenObjectShape;
import com.samsung.android.sdk.pen.document.SpenObjectStroke;

import java.util.ArrayList;

/**
 * Stand-in (stubs/spen) for the pen SDK's SpenShapeRecognitionHandler: turns hand-drawn strokes
 * into shapes. Each stroke at least MIN_SIZE_INCH long (at the PPI set) is looked at alone: an
 * almost straight one becomes a straight line, a closed one a rectangle or an ellipse, whichever
 * its points lie closer to. Each result carries "rawStrokeIndex", the index of its stroke in the
 * input list.
 */
class SpenShapeRecognitionHandler {
    private static final float MIN_SIZE_INCH = 0.2f;
    private static final float STRAIGHTNESS = 0.95f;
    private static final float CLOSED_GAP = 0.15f;

    private float mPPI = 160;

    SpenShapeRecognitionHandler(Context context, int type) {
    }

    void setPPI(float ppi) {
        mPPI = ppi;
    }

    ArrayList<SpenObjectBase> processRecognition(ArrayList<SpenObjectStroke> strokes) {
        ArrayList<SpenObjectBase> result = new ArrayList<SpenObjectBase>();
        float minSize = MIN_SIZE_INCH * mPPI;
        for (int i = 0; i < strokes.size() && i < 128; i++) {
            PointF[] points = strokes.get(i).getPoints();
            if (points.length < 2) {
                continue;
            }
            float length = 0;
            RectF bounds = new RectF(points[0].x, points[0].y, points[0].x, points[0].y);
            for (int k = 1; k < points.length; k++) {
                length += distance(points[k - 1], points[k]);
                bounds.union(points[k].x, points[k].y);
            }
            if (length < minSize) {
                continue;
            }
            PointF first = points[0];
            PointF last = points[points.length - 1];
            float chord = distance(first, last);
            SpenObjectBase object = null;
            if (chord >= STRAIGHTNESS * length) {
                object = new SpenObjectLine(SpenObjectLine.LINE_TYPE_STRAIGHT, first, last);
            } else if (chord <= CLOSED_GAP * length && Math.max(bounds.width(), bounds.height()) >= minSize) {
                int shapeType = ellipseError(points, bounds) < rectangleError(points, bounds)
                        ? SpenObjectShape.SHAPE_ELLIPSE : SpenObjectShape.SHAPE_RECTANGLE;
                object = new SpenObjectShape(shapeType, bounds);
            }
            if (object != null) {
                object.setExtraDataByteArray("rawStrokeIndex", new byte[]{(byte) i});
                result.add(object);
            }
        }
        return result;
    }

    private static float distance(PointF a, PointF b) {
        return (float) Math.hypot(a.x - b.x, a.y - b.y);
    }

    /** Mean distance of the points from the ellipse inscribed in bounds, in radii. */
    private static float ellipseError(PointF[] points, RectF bounds) {
        float rx = Math.max(bounds.width() / 2, 1);
        float ry = Math.max(bounds.height() / 2, 1);
        float sum = 0;
        for (PointF p : points) {
            double r = Math.hypot((p.x - bounds.centerX()) / rx, (p.y - bounds.centerY()) / ry);
            sum += Math.abs(r - 1);
        }
        return sum / points.length;
    }

    /** Mean distance of the points from the edges of bounds, in half sizes. */
    private static float rectangleError(PointF[] points, RectF bounds) {
        float rx = Math.max(bounds.width() / 2, 1);
        float ry = Math.max(bounds.height() / 2, 1);
        float sum = 0;
        for (PointF p : points) {
            float dx = Math.min(Math.abs(p.x - bounds.left), Math.abs(p.x - bounds.right)) / rx;
            float dy = Math.min(Math.abs(p.y - bounds.top), Math.abs(p.y - bounds.bottom)) / ry;
            sum += Math.min(dx, dy);
        }
        return sum / points.length;
    }
}
