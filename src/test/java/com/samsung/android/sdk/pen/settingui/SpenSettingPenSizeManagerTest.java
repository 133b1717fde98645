/*
 * Checks that SpenSettingPenSizeManager turns a pen's size range into pixels of a 720 by 1280 mdpi
 * screen, and returns -1 for unknown pens and after close.
 */
package com.samsung.android.sdk.pen.settingui;

import static org.junit.Assert.*;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "w720dp-h1280dp-mdpi")
public class SpenSettingPenSizeManagerTest {

    @Test
    public void givesPenSizeLimitsInScreenPixels() {
        SpenSettingPenSizeManager manager = new SpenSettingPenSizeManager(RuntimeEnvironment.getApplication());
        // the marker's size setting runs from 2 to 40 per 360th of the 720 px shorter side
        assertEquals(4f, manager.getMinimumPenSize("com.samsung.android.sdk.pen.pen.preload.Marker2"), 0.001f);
        assertEquals(80f, manager.getMaximumPenSize("com.samsung.android.sdk.pen.pen.preload.Marker2"), 0.001f);
        // A pen name with no entry yields -1 instead of a size.
        assertEquals(-1f, manager.getMinimumPenSize("no.such.Pen"), 0f);
        // Once the manager is closed, even the marker's limit comes back as -1.
        manager.close();
        assertEquals(-1f, manager.getMaximumPenSize("com.samsung.android.sdk.pen.pen.preload.Marker2"), 0f);
    }
}
