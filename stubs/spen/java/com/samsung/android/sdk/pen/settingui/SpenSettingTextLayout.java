package com.samsung.android.sdk.pen.settingui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.samsung.android.sdk.pen.SpenSettingTextInfo;
import com.samsung.android.sdk.pen.engine.SpenSurfaceView;

import java.util.HashMap;

/**
 * Stand-in (stubs/spen) for the pen SDK's SpenSettingTextLayout (placed in layouts): a plain panel
 * that keeps the text info set on it and hands it to its canvas view, and the fonts
 * (name to file) it was initialized with.
 */
public class SpenSettingTextLayout extends LinearLayout {
    private SpenSettingTextInfo mInfo = new SpenSettingTextInfo();
    private SpenSurfaceView mCanvasView;
    private HashMap<String, String> mFontMap = new HashMap<String, String>();

    public SpenSettingTextLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initialize(String customImagePath, HashMap<String, String> fontMap, RelativeLayout relativeLayout) {
        mFontMap = new HashMap<String, String>(fontMap);
    }

    public void setCanvasView(SpenSurfaceView canvasView) {
        mCanvasView = canvasView;
    }

    public void setInfo(SpenSettingTextInfo info) {
        mInfo = copy(info);
        if (mCanvasView != null) {
            mCanvasView.setTextSettingInfo(copy(info));
        }
    }

    public SpenSettingTextInfo getInfo() {
        return copy(mInfo);
    }

    public void close() {
        mCanvasView = null;
    }

    private static SpenSettingTextInfo copy(SpenSettingTextInfo info) {
        SpenSettingTextInfo copy = new SpenSettingTextInfo();
        copy.color = info.color;
        copy.size = info.size;
        copy.bgColor = info.bgColor;
        copy.style = info.style;
        copy.font = info.font;
        return copy;
    }
}
