package com.samsung.android.sdk.pen.document;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Stand-in (stubs/spen) for the pen SDK's SpenObjectTextBox: text in a rectangle, drawn line by
 * line at its font size and clipped to the rectangle.
 */
public class SpenObjectTextBox extends SpenObjectBase {
    /** Where the cursor of a newly focused text box starts (kept for the text editor). */
    static int sInitialCursorPos = 0;

    private String mText;
    private int mFontSize = 20;

    public SpenObjectTextBox() {
        super(TYPE_TEXT_BOX);
    }

    public static void setInitialCursorPos(int pos) {
        sInitialCursorPos = pos;
    }

    public void setFontSize(int fontSize) {
        mFontSize = fontSize;
    }

    public void setRect(RectF rect, boolean regionOnly) {
        mRect.set(rect);
    }

    public void setText(String text) {
        mText = text;
    }

    @Override
    void draw(Canvas canvas) {
        if (mText == null || mText.isEmpty()) {
            return;
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(mFontSize);
        canvas.save();
        canvas.clipRect(mRect);
        float y = mRect.top - paint.ascent();
        for (String line : mText.split("\n")) {
            canvas.drawText(line, mRect.left, y, paint);
            y += paint.getFontSpacing();
        }
        canvas.restore();
    }

    @Override
    void writeData(DataOutputStream out) throws IOException {
        out.writeBoolean(mText != null);
        if (mText != null) {
            out.writeUTF(mText);
        }
        out.writeInt(mFontSize);
    }

    @Override
    void readData(DataInputStream in) throws IOException {
        mText = in.readBoolean() ? in.readUTF() : null;
        mFontSize = in.readInt();
    }
}
