/*
 * Checks how the launcher and SdkLib respond to the Wi-Fi the phone has joined. On a camera's
 * network the launcher opens ScanActivity and finishes; on another network it stays and shows a
 * toast. initWhenWiFiConnected derives brand and model from the SSID, saves a record for a new
 * camera, picks the chip's SDK from a saved record and clears the device on a network that belongs
 * to no camera. VLog is checked to write only entries at its level into a file in its folder.
 */
package com.renvonia.ikok;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.util.Log;

import com.dalterex.libs.comnutils.utils.VLog;

import com.dralezo.app.sdk.SdkConstants;
import com.dralezo.app.sdk.SdkLib;
import com.dralezo.app.sdk.soc.bean.Device;
import com.renvonia.ikok.ui.LauncherActivity;
import com.renvonia.ikok.ui.ScanActivity;

import app.sdk.core.impl.soc.generic.GenericSdk;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/**
 * The start: the launcher opens the preview on a camera's Wi-Fi and stays otherwise; and the rules
 * by which SdkLib takes a camera from the Wi-Fi.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @After
    public void tearDown() {
        Host.reset();
    }

    @Test
    public void launcherOpensPreviewOnCameraWifi() throws Exception {
        Host.joinWifi("BK_X5_0001", Host.PHONE_IP);
        ActivityController<LauncherActivity> launcher = Robolectric.buildActivity(LauncherActivity.class).setup();
        Intent next = shadowOf(launcher.get()).getNextStartedActivity();
        assertEquals(ScanActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(launcher.get().isFinishing());
        // With no saved record, the camera is served by GenericSdk.
        assertTrue(SdkLib.getInstance().socSdk instanceof GenericSdk);
    }

    @Test
    public void launcherStaysOnOtherWifi() throws Exception {
        Host.joinWifi("HomeNet", Host.PHONE_IP);
        ActivityController<LauncherActivity> launcher = Robolectric.buildActivity(LauncherActivity.class).setup();
        // Lets posted main-looper work run, so a late start of the preview would be seen.
        Host.idle(100);
        assertNull(shadowOf(launcher.get()).getNextStartedActivity());
        assertFalse(launcher.get().isFinishing());
        assertEquals(launcher.get().getString(R.string.join_camera_wifi), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void brandAndModelFromSsid() throws Exception {
        SdkLib lib = SdkLib.getInstance();
        Host.joinWifi("BK_X5_0001", Host.PHONE_IP);
        assertTrue(lib.initWhenWiFiConnected());
        // The SSID splits into brand and model: "BK_X5_0001" gives BK and X5, and "D100-M2-7"
        // gives D100 and M2.
        assertEquals("BK", lib.device.brandCode);
        assertEquals("X5", lib.device.modelCode);
        assertEquals(Host.DEVICE_IP, lib.device.ipaddr);
        assertEquals(Host.PHONE_IP, lib.device.appIp);
        // A camera met for the first time is saved with chip SOC_BEKEN_VII.
        assertEquals(SdkConstants.SOC_BEKEN_VII, Device.fromSavedJson("BK_X5_0001").socType);

        Host.joinWifi("D100-M2-7", Host.PHONE_IP);
        assertTrue(lib.initWhenWiFiConnected());
        assertEquals("D100", lib.device.brandCode);
        assertEquals("M2", lib.device.modelCode);
    }

    @Test
    public void savedDeviceChoosesChipAndIsReused() throws Exception {
        SdkLib lib = SdkLib.getInstance();
        // The saved chip SOC_BL_HUGUA selects HgTcpServer, and the third argument, 2, comes back
        // as devType.
        Host.saveDevice("BK_hugua", SdkConstants.SOC_BL_HUGUA, 2);
        Host.joinWifi("BK_hugua", Host.PHONE_IP);
        assertTrue(lib.initWhenWiFiConnected());
        assertTrue(lib.socSdk instanceof app.sdk.tcp.HgTcpServer);
        assertEquals(2, lib.device.devType);
        Device chosen = lib.device;
        // A second call on the same Wi-Fi keeps the same Device object, checked by identity.
        assertTrue(lib.initWhenWiFiConnected());
        assertTrue(chosen == lib.device);
    }

    @Test
    public void logKeepsEntriesAtItsLevelInItsFolder() throws Exception {
        // At level WARN a verbose entry is dropped and an error is written with its exception; the
        // level goes back to VERBOSE in finally so that later logging is not cut.
        VLog.setLogLevel(Log.WARN);
        try {
            VLog.v("StartTest", "below the level");
            VLog.e("StartTest", "at the level", new IllegalStateException("cause"));
        } finally {
            VLog.setLogLevel(Log.VERBOSE);
        }
        File[] files = new File(VLog.FolderPath).listFiles();
        // All entries land in one file: the error with its tag and a bracket, then its message
        // with the exception on the next line.
        assertEquals(1, files.length);
        String log = new String(Files.readAllBytes(files[0].toPath()));
        assertFalse(log.contains("below the level"));
        assertTrue(log, log.contains("E/StartTest [") && log.contains("at the level\njava.lang.IllegalStateException: cause"));
    }

    @Test
    public void ssidOfNoCameraGivesFalse() throws Exception {
        SdkLib lib = SdkLib.getInstance();
        Host.joinWifi("BK_X5_0001", Host.PHONE_IP);
        assertTrue(lib.initWhenWiFiConnected());
        // An SSID of no camera makes init fail, clears the device chosen before and saves no
        // record for that SSID; start then fails even for the earlier camera.
        Host.joinWifi("HomeNet_5G", Host.PHONE_IP);
        assertFalse(lib.initWhenWiFiConnected());
        assertNull(lib.device);
        assertNull(Device.fromSavedJson("HomeNet_5G"));
        assertFalse(lib.start(null)); // the camera met before is not started
    }
}
