package com.samsung.android.sdk.pen.settingui;

import android.content.Context;
import android.graphics.Bitmap;

import com.samsung.android.sdk.pen.plugin.framework.SpenPluginManager;

import java.util.ArrayList;

/**
 * Stand-in (stubs/spen) for the pen SDK's SpenPenPluginManager: the pen plugins built into the
 * stand-in (class name, color, size range), loaded on demand through the plugin registry.
 */
class SpenPenPluginManager {
    private static final String PRELOAD = "com.samsung.android.sdk.pen.pen.preload.";
    /** Pen class, default color, minimum and maximum size setting (1/360 of the screen side). */
    private static final Object[][] PENS = {
            {"InkPen", 0xFF000000, 0.4f, 12.0f},
            {"Pencil3", 0xFF000000, 0.4f, 10.0f},
            {"Crayon2", 0xFF000000, 1.0f, 20.0f},
            {"Marker2", 0x7FFFEB3B, 2.0f, 40.0f},
            {"BrushPen", 0xFF000000, 1.0f, 24.0f},
            {"AirBrushPen", 0xFF000000, 4.0f, 60.0f},
            {"OilBrush3", 0xFF000000, 2.0f, 40.0f},
            {"WaterColorBrush", 0xFF000000, 2.0f, 40.0f},
            {"MagicPen", 0x7F000000, 2.0f, 40.0f},
    };

    private final SpenPluginManager mPluginManager;
    private final ArrayList<SpenPenPluginInfo> mInfoList = new ArrayList<SpenPenPluginInfo>();

    SpenPenPluginManager(SpenPluginManager pluginManager) {
        mPluginManager = pluginManager;
        for (Object[] pen : PENS) {
            mInfoList.add(new SpenPenPluginInfo(PRELOAD + pen[0], "iconImageUri"));
        }
    }

    int getPenCount() {
        return mInfoList.size();
    }

    ArrayList<SpenPenPluginInfo> getPenPluginInfoList() {
        return mInfoList;
    }

    int getPenPluginIndexByPenName(String penName) {
        for (int i = 0; i < mInfoList.size(); i++) {
            if (mInfoList.get(i).getPenName().equals(penName)) {
                return i;
            }
        }
        return -1;
    }

    void loadPenPlugin(Context context, String penName) {
        int index = getPenPluginIndexByPenName(penName);
        if (index < 0 || mInfoList.get(index).mPenObject != null) {
            return;
        }
        final Object[] pen = PENS[index];
        SpenPenPluginInfo.PenObject penObject = new SpenPenPluginInfo.PenObject() {
            private Bitmap mBitmap;

            @Override
            public int getColor() {
                return (Integer) pen[1];
            }

            @Override
            public float getMinSettingValue() {
                return (Float) pen[2];
            }

            @Override
            public float getMaxSettingValue() {
                return (Float) pen[3];
            }

            @Override
            public void setBitmap(Bitmap bitmap) {
                mBitmap = bitmap;
            }
        };
        mPluginManager.loadPlugin(penObject);
        mInfoList.get(index).mPenObject = penObject;
    }
}
