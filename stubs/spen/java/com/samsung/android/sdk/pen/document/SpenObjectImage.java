package com.samsung.android.sdk.pen.document;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Stand-in (stubs/spen) for the pen SDK's SpenObjectImage: a picture drawn into its rectangle.
 * It keeps its own copy of the bitmap, so the caller may recycle the one it passed.
 */
public class SpenObjectImage extends SpenObjectBase {
    private Bitmap mImage;

    public SpenObjectImage() {
        super(TYPE_IMAGE);
    }

    public void setImage(Bitmap bitmap) {
        mImage = bitmap == null ? null : bitmap.copy(Bitmap.Config.ARGB_8888, false);
    }

    public void setRect(RectF rect, boolean regionOnly) {
        mRect.set(rect);
    }

    @Override
    void draw(Canvas canvas) {
        if (mImage != null) {
            canvas.drawBitmap(mImage, null, mRect, new Paint(Paint.FILTER_BITMAP_FLAG));
        }
    }

    @Override
    void writeData(DataOutputStream out) throws IOException {
        if (mImage == null) {
            out.writeInt(0);
            return;
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        mImage.compress(Bitmap.CompressFormat.PNG, 100, png);
        out.writeInt(png.size());
        png.writeTo(out);
    }

    @Override
    void readData(DataInputStream in) throws IOException {
        byte[] png = new byte[in.readInt()];
        in.readFully(png);
        mImage = png.length == 0 ? null : BitmapFactory.decodeByteArray(png, 0, png.length);
    }
}
