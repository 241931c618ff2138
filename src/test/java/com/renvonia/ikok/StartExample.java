package com.renvonia.ikok;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;

import com.dralezo.app.sdk.SdkConstants;
import com.fenterix.beauty.lib.jpeg.BlSdk;
import com.renvonia.ikok.ui.LauncherActivity;
import com.renvonia.ikok.ui.ScanActivity;

import host.GoPlusCameraStandIn;
import host.HuguaCameraStandIn;
import host.ShadowNativeLibs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * The start example (not a test): plays the host's part of a run. The phone joins the Wi-Fi given by
 * -Dssid and -Dphone.ip, a camera plays its part (-Dcamera=generic, hugua, bl or goplus; all but
 * generic are cameras met before, whose saved record picks the chip), the launcher starts and the
 * loopers run for a few seconds. It prints what the app logged and saves target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        String ssid = System.getProperty("ssid", "BK_X5_0001");
        String phoneIp = System.getProperty("phone.ip", Host.PHONE_IP);
        String camera = System.getProperty("camera", "generic");
        String deviceIp = phoneIp.substring(0, phoneIp.lastIndexOf('.')) + ".1";
        Host.joinWifi(ssid, phoneIp);

        AutoCloseable device = null;
        if (camera.equals("hugua")) {
            Host.saveDevice(ssid, SdkConstants.SOC_BL_HUGUA, 0);
            device = new HuguaCameraStandIn(deviceIp, new byte[]{(byte) 0xFF, 6, 0x56, 0, 0, 0});
        } else if (camera.equals("bl")) {
            Host.saveDevice(ssid, SdkConstants.SOC_BL_ORIGINAL, 2);
        } else if (camera.equals("goplus")) {
            Host.saveDevice(ssid, SdkConstants.SOC_GOPLUS_LX, 0);
            int[] green = new int[320 * 240];
            Arrays.fill(green, Color.rgb(40, 180, 60));
            device = new GoPlusCameraStandIn(deviceIp, 320, 240, green);
        } else {
            for (int i = 0; i < 100; i++) {
                ShadowNativeLibs.serve(Host.jpeg(i % 2 == 0 ? Color.rgb(230, 120, 20) : Color.rgb(230, 130, 30), 320, 240));
            }
        }

        Activity shown = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        Intent next = shadowOf(shown).getNextStartedActivity();
        if (next != null) {
            shown = Robolectric.buildActivity(ScanActivity.class, next).setup().get();
        }
        for (int i = 0; i < 30; i++) {
            if (camera.equals("hugua") && i == 10) {
                System.out.println("camera sends key 0x90");
                ((HuguaCameraStandIn) device).sendKey(0x56, 0x90);
            }
            if ((camera.equals("hugua") || camera.equals("bl")) && next != null) {
                // the native library's part: a JPEG with the G-sensor's bytes
                BlSdk.jniJpegDataArrived(Host.jpeg(Color.rgb(30, 90, 220), 320, 240), i + 1, (byte) 0,
                        "+0100,+0100".getBytes(StandardCharsets.US_ASCII));
            }
            Host.idle(100);
            Thread.sleep(100);
        }
        if (camera.equals("hugua")) {
            byte[] got = ((HuguaCameraStandIn) device).received();
            StringBuilder hex = new StringBuilder();
            for (byte b : got) {
                hex.append(String.format("%02X ", b));
            }
            System.out.println("camera received: " + hex);
        }
        System.out.println("screen: " + shown.getClass().getSimpleName()
                + ", saved " + Host.savePng(Host.screenshot(shown), "start.png"));
        if (!shown.isFinishing()) {
            shown.finish();
        }
        Host.reset();
        if (device != null) {
            device.close();
        }
    }
}
