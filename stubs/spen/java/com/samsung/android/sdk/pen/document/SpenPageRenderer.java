package com.samsung.android.sdk.pen.document;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

/**
 * Stand-in only (stubs/spen; the pen SDK draws pages in its native renderer): lets the stand-in's
 * SpenSurfaceView draw a page and reach the page's selected object, which the document package
 * keeps to itself.
 */
public final class SpenPageRenderer {
    private SpenPageRenderer() {
    }

    /**
     * Draws the page in page coordinates: background color and image (if asked), then the
     * objects from bottom to top.
     */
    public static void draw(Canvas canvas, SpenPageDoc page, boolean withBackground) {
        if (withBackground) {
            canvas.drawColor(page.mBackgroundColor);
            if (page.mBackgroundImage != null) {
                drawBackgroundImage(canvas, page);
            }
        }
        for (SpenObjectBase object : page.mObjects) {
            object.draw(canvas);
        }
    }

    public static void draw(Canvas canvas, SpenObjectBase object) {
        object.draw(canvas);
    }

    public static SpenObjectBase getSelectedObject(SpenPageDoc page) {
        return page.mSelected;
    }

    public static void clearSelectedObject(SpenPageDoc page) {
        page.mSelected = null;
    }

    private static void drawBackgroundImage(Canvas canvas, SpenPageDoc page) {
        Bitmap image = page.mBackgroundImage;
        float w = page.mWidth;
        float h = page.mHeight;
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        switch (page.mBackgroundImageMode) {
            case 1: // stretch
                canvas.drawBitmap(image, null, new RectF(0, 0, w, h), paint);
                break;
            case 2: { // fit, keeping the aspect ratio
                float scale = Math.min(w / image.getWidth(), h / image.getHeight());
                float iw = image.getWidth() * scale;
                float ih = image.getHeight() * scale;
                canvas.drawBitmap(image, null, new RectF((w - iw) / 2, (h - ih) / 2, (w + iw) / 2, (h + ih) / 2), paint);
                break;
            }
            case 3: // tile
                paint.setShader(new BitmapShader(image, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
                canvas.drawRect(0, 0, w, h, paint);
                break;
            default: // center, unscaled
                canvas.drawBitmap(image, (w - image.getWidth()) / 2, (h - image.getHeight()) / 2, paint);
                break;
        }
    }
}
