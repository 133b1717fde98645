/*
 * Checks that pen and remover settings survive a round trip: one manager changes them and is
 * closed, then a new manager for the same app reads them back.
 */
package com.samsung.android.sdk.composer.writing;

import static org.junit.Assert.*;

import android.app.Application;

import com.samsung.android.sdk.pen.SpenSettingPenInfo;
import com.samsung.android.sdk.pen.SpenSettingRemoverInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SettingViewInfoManagerTest {

    @Test
    public void keepsThePenSettingsOfEachInstalledPen() {
        Application app = RuntimeEnvironment.getApplication();
        SettingViewInfoManager manager = new SettingViewInfoManager(app);
        assertEquals(6, manager.getSettingPenInfoList().size());
        assertEquals("InkPen", manager.getSettingPenInfoByIndex(0).name);

        // makePenInfo copies entry 2 as a starting point. Storing the edited copy also makes index
        // 2 the selected pen, as the reload shows.
        SpenSettingPenInfo marker = manager.makePenInfo(manager.getSettingPenInfoByIndex(2));
        marker.color = 0xFFFF0000;
        marker.size = 12.5f;
        manager.setSettingPenInfo(marker);
        SpenSettingRemoverInfo remover = new SpenSettingRemoverInfo();
        remover.type = 0;
        remover.size = 33f;
        manager.setSettingRemoverInfo(remover);
        manager.close();
        // Running the queued main looper work makes sure anything close posted is done before the
        // settings are read again.
        ShadowLooper.idleMainLooper();

        SettingViewInfoManager reloaded = new SettingViewInfoManager(app);
        assertEquals(2, reloaded.getSettingPenSelectedIndex());
        assertEquals("Marker", reloaded.getSettingPenInfoByIndex(2).name);
        assertEquals(0xFFFF0000, reloaded.getSettingPenInfoByIndex(2).color);
        assertEquals(12.5f, reloaded.getSettingPenInfoByIndex(2).size, 0f);
        // A remover of type 0 comes back as selected index 0, with its size kept.
        assertEquals(0, reloaded.getSettingRemoverSelectedIndex());
        assertEquals(33f, reloaded.getSettingRemoverInfoByIndex(0).size, 0f);
        reloaded.close();
    }
}
