package com.samsung.android.sdk.pen.document;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Stand-in (stubs/spen) for the pen SDK's SpenObjectLine: a line between two connector
 * positions (0 start, 1 end). Line type 0 is a free straight line, 1 a connector that is only
 * kept when it joins shapes. connect() moves an end onto a shape's connection point; both must be
 * on a page.
 */
public class SpenObjectLine extends SpenObjectBase {
    public static final int LINE_TYPE_STRAIGHT = 0;
    public static final int LINE_TYPE_CONNECTOR = 1;

    private int mLineType;
    private final PointF[] mEnds = {new PointF(), new PointF()};

    SpenObjectLine() {
        super(TYPE_LINE);
    }

    public SpenObjectLine(int lineType, PointF start, PointF end) {
        super(TYPE_LINE);
        mLineType = lineType;
        mEnds[0].set(start);
        mEnds[1].set(end);
        updateRect();
    }

    public int getLineType() {
        return mLineType;
    }

    public PointF getConnectorPosition(int end) {
        return new PointF(mEnds[end].x, mEnds[end].y);
    }

    public void connect(int end, SpenObjectShape shape, int index) {
        if (shape == null) {
            throw new IllegalArgumentException("shape is null");
        }
        if (end < 0 || end > 1) {
            throw new IndexOutOfBoundsException("line end " + end);
        }
        if (mPage == null || shape.mPage != mPage) {
            throw new IllegalStateException("object isn't appended to pagedoc");
        }
        mEnds[end].set(shape.getMagneticConnectionPoint(index));
        updateRect();
    }

    private void updateRect() {
        mRect.set(Math.min(mEnds[0].x, mEnds[1].x), Math.min(mEnds[0].y, mEnds[1].y),
                Math.max(mEnds[0].x, mEnds[1].x), Math.max(mEnds[0].y, mEnds[1].y));
    }

    @Override
    void draw(Canvas canvas) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(4);
        paint.setColor(Color.BLACK);
        canvas.drawLine(mEnds[0].x, mEnds[0].y, mEnds[1].x, mEnds[1].y, paint);
    }

    @Override
    void writeData(DataOutputStream out) throws IOException {
        out.writeInt(mLineType);
        for (PointF p : mEnds) {
            out.writeFloat(p.x);
            out.writeFloat(p.y);
        }
    }

    @Override
    void readData(DataInputStream in) throws IOException {
        mLineType = in.readInt();
        for (PointF p : mEnds) {
            p.set(in.readFloat(), in.readFloat());
        }
    }
}
