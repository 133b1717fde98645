package com.samsung.android.sdk.pen.document;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Stand-in (stubs/spen) for the pen SDK's SpenObjectStroke: a pen stroke, its points in page
 * coordinates with a pressure and a time stamp each, drawn as a round-capped path of the pen
 * size and color.
 */
public class SpenObjectStroke extends SpenObjectBase {
    private String mPenName;
    private PointF[] mPoints;
    private float[] mPressures;
    private int[] mTimeStamps;
    private float mPenSize = 10.0f;
    private int mColor = Color.BLACK;

    SpenObjectStroke() {
        super(TYPE_STROKE);
    }

    public SpenObjectStroke(String penName, PointF[] points, float[] pressures, int[] timeStamps) {
        super(TYPE_STROKE);
        mPenName = penName;
        mPoints = new PointF[points.length];
        for (int i = 0; i < points.length; i++) {
            mPoints[i] = new PointF(points[i].x, points[i].y);
        }
        mPressures = pressures.clone();
        mTimeStamps = timeStamps.clone();
        updateRect();
    }

    public float getPenSize() {
        return mPenSize;
    }

    public void setPenSize(float penSize) {
        mPenSize = penSize;
        updateRect();
    }

    public int getColor() {
        return mColor;
    }

    public void setColor(int color) {
        mColor = color;
    }

    public PointF[] getPoints() {
        PointF[] points = new PointF[mPoints.length];
        for (int i = 0; i < mPoints.length; i++) {
            points[i] = new PointF(mPoints[i].x, mPoints[i].y);
        }
        return points;
    }

    public float[] getPressures() {
        return mPressures.clone();
    }

    public int[] getTimeStamps() {
        return mTimeStamps.clone();
    }

    private void updateRect() {
        if (mPoints == null || mPoints.length == 0) {
            mRect.setEmpty();
            return;
        }
        float half = mPenSize / 2;
        mRect.set(mPoints[0].x, mPoints[0].y, mPoints[0].x, mPoints[0].y);
        for (PointF p : mPoints) {
            mRect.union(p.x, p.y);
        }
        mRect.inset(-half, -half);
    }

    @Override
    void draw(Canvas canvas) {
        if (mPoints.length == 0) {
            return;
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(mColor);
        if (mPoints.length == 1) {
            canvas.drawCircle(mPoints[0].x, mPoints[0].y, mPenSize / 2, paint);
            return;
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(mPenSize);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        Path path = new Path();
        path.moveTo(mPoints[0].x, mPoints[0].y);
        for (int i = 1; i < mPoints.length; i++) {
            path.lineTo(mPoints[i].x, mPoints[i].y);
        }
        canvas.drawPath(path, paint);
    }

    @Override
    void writeData(DataOutputStream out) throws IOException {
        out.writeUTF(mPenName == null ? "" : mPenName);
        out.writeFloat(mPenSize);
        out.writeInt(mColor);
        out.writeInt(mPoints.length);
        for (int i = 0; i < mPoints.length; i++) {
            out.writeFloat(mPoints[i].x);
            out.writeFloat(mPoints[i].y);
            out.writeFloat(mPressures[i]);
            out.writeInt(mTimeStamps[i]);
        }
    }

    @Override
    void readData(DataInputStream in) throws IOException {
        mPenName = in.readUTF();
        mPenSize = in.readFloat();
        mColor = in.readInt();
        int count = in.readInt();
        mPoints = new PointF[count];
        mPressures = new float[count];
        mTimeStamps = new int[count];
        for (int i = 0; i < count; i++) {
            mPoints[i] = new PointF(in.readFloat(), in.readFloat());
            mPressures[i] = in.readFloat();
            mTimeStamps[i] = in.readInt();
        }
    }
}
