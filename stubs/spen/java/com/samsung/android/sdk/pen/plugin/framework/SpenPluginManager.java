package com.samsung.android.sdk.pen.plugin.framework;

import android.content.Context;

import java.util.ArrayList;

/**
 * Stand-in (stubs/spen) for the pen SDK's SpenPluginManager: the one plugin registry of the
 * process. It keeps the plugin objects that are loaded until they are unloaded.
 */
public class SpenPluginManager {
    private static SpenPluginManager sInstance;

    private final ArrayList<Object> mLoaded = new ArrayList<Object>();

    private SpenPluginManager() {
    }

    public static synchronized SpenPluginManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new SpenPluginManager();
        }
        return sInstance;
    }

    /**
     * Records a plugin object as loaded (used by the stand-in's pen plugin manager).
     */
    public synchronized void loadPlugin(Object plugin) {
        if (!mLoaded.contains(plugin)) {
            mLoaded.add(plugin);
        }
    }

    public synchronized void unloadPlugin(Object plugin) {
        mLoaded.remove(plugin);
    }
}
