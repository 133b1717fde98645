package com.samsung.android.sdk.pen.settingui;

import android.graphics.Bitmap;

/**
 * Stand-in (stubs/spen) for the pen SDK's SpenPenPluginInfo: one pen plugin (its class name and
 * icon), and its pen object once SpenPenPluginManager has loaded it.
 */
class SpenPenPluginInfo {
    /**
     * A loaded pen: its color and the range of its size setting, in units of 1/360 of the
     * screen's shorter side.
     */
    interface PenObject {
        int getColor();

        float getMinSettingValue();

        float getMaxSettingValue();

        void setBitmap(Bitmap bitmap);
    }

    static class PluginInfo {
        String iconImageUri;
    }

    private final String mPenName;
    private final PluginInfo mPluginInfo = new PluginInfo();
    PenObject mPenObject;

    SpenPenPluginInfo(String penName, String iconImageUri) {
        mPenName = penName;
        mPluginInfo.iconImageUri = iconImageUri;
    }

    String getPenName() {
        return mPenName;
    }

    PluginInfo getPluginInfo() {
        return mPluginInfo;
    }

    PenObject getPenPluginObject() {
        return mPenObject;
    }

    void close() {
        mPenObject = null;
    }
}
