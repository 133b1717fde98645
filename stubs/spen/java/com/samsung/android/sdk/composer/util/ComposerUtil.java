package com.samsung.android.sdk.composer.util;

import android.os.Environment;
import android.os.StatFs;

/**
 * Stand-in (stubs/spen) for the composer's ComposerUtil: storage queries.
 */
public class ComposerUtil {
    /**
     * Free bytes of the internal data partition.
     */
    public static long getAvailableInternalMemorySize() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        return stat.getAvailableBytes();
    }
}
