package com.samsung.android.sdk.pen.settingui;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.samsung.android.sdk.pen.SpenSettingPenInfo;
import com.samsung.android.sdk.pen.engine.SpenSurfaceView;

/**
 * Stand-in (stubs/spen) for the pen SDK's SpenSettingPenLayout: a plain panel that keeps the pen
 * info set on it and hands it to its canvas view. In view mode VIEW_MODE_PRESET_ADD it shows an
 * "Add" button that offers the current pen to the preset listener.
 */
public class SpenSettingPenLayout extends LinearLayout {
    public static final int VIEW_MODE_PRESET_ADD = 12;

    public interface PresetListener {
        void onAdded(SpenSettingPenInfo info);

        void onSelected(int index);

        void onDeleted(int index);

        void onChanged(int index);
    }

    private SpenSettingPenInfo mInfo = new SpenSettingPenInfo();
    private SpenSurfaceView mCanvasView;
    private PresetListener mPresetListener;
    private int mViewMode = 0;
    private final Button mAddButton;

    /**
     * This stub ignores customImagePath and relativeLayout and builds no pen type, color or size
     * controls, only the Add button, unlike the SDK's pen settings panel.
     */
    public SpenSettingPenLayout(Context context, String customImagePath, RelativeLayout relativeLayout) {
        super(context);
        mAddButton = new Button(context);
        mAddButton.setText("Add");
        mAddButton.setVisibility(View.GONE);
        mAddButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPresetListener != null) {
                    mPresetListener.onAdded(getInfo());
                }
            }
        });
        addView(mAddButton);
    }

    public void setCanvasView(SpenSurfaceView canvasView) {
        mCanvasView = canvasView;
    }

    public void setInfo(SpenSettingPenInfo info) {
        mInfo = copy(info);
        if (mCanvasView != null) {
            mCanvasView.setPenSettingInfo(copy(info));
        }
    }

    public SpenSettingPenInfo getInfo() {
        return copy(mInfo);
    }

    public void setViewMode(int viewMode) {
        mViewMode = viewMode;
        mAddButton.setVisibility(viewMode == VIEW_MODE_PRESET_ADD ? View.VISIBLE : View.GONE);
    }

    public void setPresetListener(PresetListener listener) {
        mPresetListener = listener;
    }

    public void close() {
        mCanvasView = null;
        mPresetListener = null;
    }

    private static SpenSettingPenInfo copy(SpenSettingPenInfo info) {
        SpenSettingPenInfo copy = new SpenSettingPenInfo();
        copy.name = info.name;
        copy.color = info.color;
        copy.size = info.size;
        copy.advancedSetting = info.advancedSetting;
        copy.isCurvable = info.isCurvable;
        copy.sizeLevel = info.sizeLevel;
        return copy;
    }
}
