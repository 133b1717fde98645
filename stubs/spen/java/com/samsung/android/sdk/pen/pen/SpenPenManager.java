package com.samsung.android.sdk.pen.pen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in (stubs/spen) for the pen SDK's SpenPenManager: lists the pens built into the stand-in
 * (class name and default size each), creates them, and tells its listener when an app package
 * is installed or removed (pens can come in packages).
 */
public class SpenPenManager {
    public interface InstallListener {
        void onInstalled(String packageName);

        void onUninstalled(String packageName);
    }

    private static final String[] PEN_CLASS_NAMES = {"InkPen", "Pencil", "Marker", "Brush", "ChineseBrush", "MagicPen"};
    private static final float[] PEN_DEFAULT_SIZES = {10.0f, 8.0f, 30.0f, 20.0f, 20.0f, 40.0f};

    private final Context mContext;
    private InstallListener mListener;
    private BroadcastReceiver mPackageReceiver;

    public SpenPenManager(Context context) {
        mContext = context.getApplicationContext();
    }

    public void setListener(InstallListener listener) {
        mListener = listener;
        if (listener != null && mPackageReceiver == null) {
            mPackageReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    Uri data = intent.getData();
                    String packageName = data == null ? null : data.getSchemeSpecificPart();
                    if (mListener == null) {
                        return;
                    }
                    if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
                        mListener.onInstalled(packageName);
                    } else if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
                        mListener.onUninstalled(packageName);
                    }
                }
            };
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_PACKAGE_ADDED);
            filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
            filter.addDataScheme("package");
            mContext.registerReceiver(mPackageReceiver, filter);
        } else if (listener == null) {
            unregister();
        }
    }

    /**
     * This stub returns the same six fixed names on every call, whereas the SDK lists the pen
     * plugins it finds installed.
     */
    public List<SpenPenInfo> getPenInfoList() {
        ArrayList<SpenPenInfo> list = new ArrayList<SpenPenInfo>();
        for (String name : PEN_CLASS_NAMES) {
            list.add(new SpenPenInfo(name));
        }
        return list;
    }

    public SpenPen createPen(SpenPenInfo info) throws ClassNotFoundException {
        for (int i = 0; i < PEN_CLASS_NAMES.length; i++) {
            if (PEN_CLASS_NAMES[i].equals(info.className)) {
                return new SpenPen(PEN_DEFAULT_SIZES[i]);
            }
        }
        throw new ClassNotFoundException(info.className);
    }

    /**
     * Empty in this stub, so nothing is freed; the pen SDK's destroyPen releases the pen that
     * createPen made.
     */
    public void destroyPen(SpenPen pen) {
    }

    public void close() {
        mListener = null;
        unregister();
    }

    private void unregister() {
        if (mPackageReceiver != null) {
            mContext.unregisterReceiver(mPackageReceiver);
            mPackageReceiver = null;
        }
    }
}
