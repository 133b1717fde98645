package com.samsung.android.sdk.pen.settingui;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.samsung.android.sdk.pen.SpenSettingRemoverInfo;
import com.samsung.android.sdk.pen.engine.SpenSurfaceView;

/**
 * Stand-in (stubs/spen) for the pen SDK's SpenSettingRemoverLayout: a plain panel that keeps the
 * eraser info set on it, hands it to its canvas view, and has a "Clear all" button for its
 * listener.
 */
public class SpenSettingRemoverLayout extends LinearLayout {
    public interface EventListener {
        void onClearAll();
    }

    private SpenSettingRemoverInfo mInfo = new SpenSettingRemoverInfo();
    private SpenSurfaceView mCanvasView;
    private EventListener mListener;

    /**
     * This stub ignores both layout arguments and shows only the Clear all button, with none of
     * the eraser size or type controls that the SDK's panel offers.
     */
    public SpenSettingRemoverLayout(Context context, String customImagePath, RelativeLayout relativeLayout) {
        super(context);
        Button clearAll = new Button(context);
        clearAll.setText("Clear all");
        clearAll.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onClearAll();
                }
            }
        });
        addView(clearAll);
    }

    public void setCanvasView(SpenSurfaceView canvasView) {
        mCanvasView = canvasView;
    }

    public void setInfo(SpenSettingRemoverInfo info) {
        mInfo = new SpenSettingRemoverInfo();
        mInfo.size = info.size;
        mInfo.type = info.type;
        if (mCanvasView != null) {
            mCanvasView.setRemoverSettingInfo(mInfo);
        }
    }

    public void setRemoverListener(EventListener listener) {
        mListener = listener;
    }

    public void close() {
        mCanvasView = null;
        mListener = null;
    }
}
