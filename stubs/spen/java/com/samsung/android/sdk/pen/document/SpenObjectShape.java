package com.samsung.android.sdk.pen.document;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Stand-in (stubs/spen) for the pen SDK's SpenObjectShape: a recognized shape (rectangle or
 * ellipse) in its rectangle, with four magnetic connection points at the middles of its edges
 * (0 top, 1 right, 2 bottom, 3 left) where lines attach.
 */
public class SpenObjectShape extends SpenObjectBase {
    public static final int SHAPE_RECTANGLE = 0;
    public static final int SHAPE_ELLIPSE = 1;

    private int mShapeType;

    SpenObjectShape() {
        super(TYPE_SHAPE);
    }

    public SpenObjectShape(int shapeType, RectF rect) {
        super(TYPE_SHAPE);
        mShapeType = shapeType;
        mRect.set(rect);
    }

    public int getShapeType() {
        return mShapeType;
    }

    public PointF getMagneticConnectionPoint(int index) {
        switch (index) {
            case 0:
                return new PointF(mRect.centerX(), mRect.top);
            case 1:
                return new PointF(mRect.right, mRect.centerY());
            case 2:
                return new PointF(mRect.centerX(), mRect.bottom);
            case 3:
                return new PointF(mRect.left, mRect.centerY());
            default:
                throw new IndexOutOfBoundsException("connection point " + index);
        }
    }

    public int getNearestMagneticConnectionPointIndex(float x, float y) {
        int nearest = -1;
        double best = Double.MAX_VALUE;
        for (int i = 0; i < 4; i++) {
            PointF p = getMagneticConnectionPoint(i);
            double d = Math.hypot(p.x - x, p.y - y);
            if (d < best) {
                best = d;
                nearest = i;
            }
        }
        return nearest;
    }

    @Override
    void draw(Canvas canvas) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
        paint.setColor(Color.BLACK);
        if (mShapeType == SHAPE_ELLIPSE) {
            canvas.drawOval(mRect, paint);
        } else {
            canvas.drawRect(mRect, paint);
        }
    }

    @Override
    void writeData(DataOutputStream out) throws IOException {
        out.writeInt(mShapeType);
    }

    @Override
    void readData(DataInputStream in) throws IOException {
        mShapeType = in.readInt();
    }
}
