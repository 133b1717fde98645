package com.samsung.android.sdk.pen.util;

import android.content.Context;

/**
 * Stand-in (stubs/spen) for the pen SDK's SpenControlUtil: the SDK's localized strings, looked up
 * by name among the app's string resources; null when there is none.
 */
public class SpenControlUtil {
    public static String getMultiLanguage(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return id == 0 ? null : context.getResources().getString(id);
    }
}
