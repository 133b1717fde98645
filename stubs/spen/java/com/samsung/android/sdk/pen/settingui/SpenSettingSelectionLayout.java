package com.samsung.android.sdk.pen.settingui;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.samsung.android.sdk.pen.SpenSettingSelectionInfo;
import com.samsung.android.sdk.pen.engine.SpenSurfaceView;

/**
 * Stand-in (stubs/spen) for the pen SDK's SpenSettingSelectionLayout: a plain panel that keeps
 * the selection info set on it and hands it to its canvas view.
 */
public class SpenSettingSelectionLayout extends LinearLayout {
    private SpenSettingSelectionInfo mInfo = new SpenSettingSelectionInfo();
    private SpenSurfaceView mCanvasView;

    public SpenSettingSelectionLayout(Context context, String customImagePath, RelativeLayout relativeLayout) {
        super(context);
    }

    public void setCanvasView(SpenSurfaceView canvasView) {
        mCanvasView = canvasView;
    }

    public void setInfo(SpenSettingSelectionInfo info) {
        mInfo = new SpenSettingSelectionInfo();
        mInfo.type = info.type;
        if (mCanvasView != null) {
            mCanvasView.setSelectionSettingInfo(mInfo);
        }
    }

    public void close() {
        mCanvasView = null;
    }
}
