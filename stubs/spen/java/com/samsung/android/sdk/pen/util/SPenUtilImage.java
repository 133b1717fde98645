package com.samsung.android.sdk.pen.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * Stand-in (stubs/spen) for the pen SDK's SPenUtilImage: finds the SDK's images by name. The
 * stand-in looks the name up among the app's drawables; a name that is not there gives no image
 * (null, and the view is left as it is).
 */
public class SPenUtilImage {
    private Context mContext;

    public SPenUtilImage(Context context, String customImagePath, float ratio) {
        mContext = context;
    }

    public SPenUtilImage(Context context, String customImagePath, int ratio) {
        this(context, customImagePath, (float) ratio);
    }

    public Drawable setDrawableImg(String name) {
        if (mContext == null || name == null) {
            return null;
        }
        int id = mContext.getResources().getIdentifier(name, "drawable", mContext.getPackageName());
        return id == 0 ? null : mContext.getResources().getDrawable(id, mContext.getTheme());
    }

    public void setSprViewBackground(ImageView view, String name) {
        Drawable drawable = setDrawableImg(name);
        if (view != null && drawable != null) {
            view.setBackground(drawable);
        }
    }

    public void setSprImageViewDrawable(ImageView view, String name) {
        Drawable drawable = setDrawableImg(name);
        if (view != null && drawable != null) {
            view.setImageDrawable(drawable);
        }
    }

    public void close() {
        mContext = null;
    }
}
