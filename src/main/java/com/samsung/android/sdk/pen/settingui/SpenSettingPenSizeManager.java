/*
 * Turns each pen plugin's minimum and maximum setting values into pixel sizes scaled to the
 * display's shorter side, against a 360-unit reference width. The constructor reads the pen list
 * from the plugin manager and measures the screen. Each size query finds a pen by name, loads its
 * plugin on demand, then scales the value. close() unloads the loaded plugin objects and drops the
 * list, after which both queries return -1.
 */
package com.samsung.android.sdk.pen.settingui;

import android.content.Context;
import android.util.DisplayMetrics;

import com.samsung.android.sdk.pen.plugin.framework.SpenPluginManager;

import java.util.ArrayList;
import java.util.Iterator;

public class SpenSettingPenSizeManager {
    private static final float SCREEN_UNIT = 360.0f;
    private static final int SCREEN_WIDTH_WQHD = 1440;
    private Context mContext;
    /**
     * This default of 1440 stays in use only when the display metrics are null.
     */
    private int mCanvasSize = SCREEN_WIDTH_WQHD;
    private SpenPluginManager mPluginManager;
    private SpenPenPluginManager mPenPluginManager;
    private int mPenPluginCount;
    private ArrayList<SpenPenPluginInfo> mPenPluginInfoList;
    private DisplayMetrics mDisplayMetrics;

    public SpenSettingPenSizeManager(Context applicationContext) {
        mContext = applicationContext;
        mPluginManager = SpenPluginManager.getInstance(applicationContext);
        if (mPluginManager != null) {
            mPenPluginManager = new SpenPenPluginManager(mPluginManager);
            mPenPluginCount = mPenPluginManager.getPenCount();
            mPenPluginInfoList = mPenPluginManager.getPenPluginInfoList();
        }

        mDisplayMetrics = applicationContext.getResources().getDisplayMetrics();
        if (mDisplayMetrics != null) {
            // Taking the shorter side keeps the resulting sizes the same in portrait and
            // landscape.
            if (mDisplayMetrics.widthPixels < mDisplayMetrics.heightPixels) {
                mCanvasSize = mDisplayMetrics.widthPixels;
            } else {
                mCanvasSize = mDisplayMetrics.heightPixels;
            }
        }

    }

    public float getMinimumPenSize(String penName) {
        float minimumPenSize;
        if (penName == null) {
            throw new IllegalArgumentException("E_INVALID_ARG : parameter 'penName' is null.");
        }

        // -1 is returned when no plugin manager was obtained, no pens exist, or close() has
        // already run.
        if (mPenPluginInfoList == null || mPenPluginInfoList.size() == 0) {
            return -1.0f;
        }
        int penIndex = mPenPluginManager.getPenPluginIndexByPenName(penName);
        minimumPenSize = -1.0f;

        if (penIndex >= 0 && penName != null && mPenPluginInfoList != null) {
            if (mPenPluginInfoList.get(penIndex).getPenPluginObject() == null) {
                // Loading fills in the plugin object of the same list entry, so it is checked
                // again, and -1 is returned if it is still missing.
                mPenPluginManager.loadPenPlugin(mContext, penName);
                if (mPenPluginInfoList.get(penIndex).getPenPluginObject() == null) {
                    return -1.0f;
                }
            }
            // For example, a minimum setting value of 1.0 on a 1080-pixel-wide portrait screen
            // gives 1.0 * 1080 / 360 = 3.0 pixels. An unknown pen name gives a negative index and
            // leaves the result at -1.
            minimumPenSize = mPenPluginInfoList.get(penIndex).getPenPluginObject().getMinSettingValue() * mCanvasSize / SCREEN_UNIT;
        }
        return minimumPenSize;
    }

    public float getMaximumPenSize(String penName) {
        float maximumPenSize;
        if (penName == null) {
            throw new IllegalArgumentException("E_INVALID_ARG : parameter 'penName' is null.");
        }
        if (mPenPluginInfoList == null || mPenPluginInfoList.size() == 0) {
            return -1.0f;
        }
        int penIndex = mPenPluginManager.getPenPluginIndexByPenName(penName);
        maximumPenSize = -1.0f;

        if (penIndex >= 0 && penName != null && mPenPluginInfoList != null) {
            if (mPenPluginInfoList.get(penIndex).getPenPluginObject() == null) {
                mPenPluginManager.loadPenPlugin(mContext, penName);
                if (mPenPluginInfoList.get(penIndex).getPenPluginObject() == null) {
                    return -1.0f;
                }
            }
            // The same scaling as the minimum applies: a maximum of 72.0 on 1440 pixels gives
            // 288.0.
            maximumPenSize = mPenPluginInfoList.get(penIndex).getPenPluginObject().getMaxSettingValue() * mCanvasSize / SCREEN_UNIT;
        }
        return maximumPenSize;
    }

    public void close() {
        if (mPenPluginInfoList != null && mPluginManager != null) {
            // The loop runs to the pen count taken in the constructor, not to the list's current
            // size.
            for (int i = 0; i < mPenPluginCount; i++) {
                if (mPenPluginInfoList.get(i).getPenPluginObject() != null) {
                    // The plugin's bitmap is cleared before the plugin is unloaded.
                    mPenPluginInfoList.get(i).getPenPluginObject().setBitmap(null);
                    mPluginManager.unloadPlugin(mPenPluginInfoList.get(i).getPenPluginObject());
                }
            }
        }
        if (mPenPluginInfoList != null) {
            Iterator<SpenPenPluginInfo> it = mPenPluginInfoList.iterator();
            while (it.hasNext()) {
                it.next().close();
            }
            mPenPluginInfoList.clear();
            mPenPluginInfoList = null;
        }
    }

}
