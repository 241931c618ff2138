/*
 * Tests the GoPlus driver against a camera object that serves two solid 160-by-120 pictures. The
 * preview must show both colours, and stop must send the stop packet, close the socket and end the
 * heartbeat. A second test checks that start gives up after three seconds when no camera answers.
 */
package com.renvonia.ikok;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import app.rtsp.player.RtspPlayer;

import com.dralezo.app.sdk.SdkConstants;
import com.dralezo.app.sdk.SdkLib;
import com.renvonia.ikok.ui.ScanActivity;

import host.GoPlusCameraStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/**
 * The GoPlus camera: heartbeat on UDP 20000, RTP/JPEG decoded from the SDP file into the preview.
 */
@RunWith(RobolectricTestRunner.class)
public class GoPlusTest {
    static final byte[] HEARTBEAT = {0x4A, 0x48, 0x43, 0x4D, 0x44, (byte) 0xD0, 1};
    /**
     * Identical to HEARTBEAT except for its last byte, which is 2 instead of 1.
     */
    static final byte[] STOP = {0x4A, 0x48, 0x43, 0x4D, 0x44, (byte) 0xD0, 2};

    @After
    public void tearDown() {
        Host.reset();
    }

    static int[] picture(int color) {
        // 160 × 120 = 19200 pixels, the size given to the camera object.
        int[] argb = new int[160 * 120];
        Arrays.fill(argb, color);
        return argb;
    }

    static boolean received(GoPlusCameraStandIn camera, byte[] packet) {
        // Compares whole packets, so a packet matches only when it has the same length and bytes.
        return camera.packets().stream().anyMatch(p -> Arrays.equals(p, packet));
    }

    @Test
    public void decodedFramesReachThePreviewAndStopSaysSo() throws Exception {
        Host.saveDevice("BK_goplus", SdkConstants.SOC_GOPLUS_LX, 0);
        Host.joinWifi("BK_goplus", Host.PHONE_IP);
        try (GoPlusCameraStandIn camera = new GoPlusCameraStandIn(Host.DEVICE_IP, 160, 120,
                picture(Color.rgb(220, 40, 40)), picture(Color.rgb(40, 60, 210)))) {
            SdkLib lib = SdkLib.getInstance();
            assertTrue(lib.initWhenWiFiConnected());
            ScanActivity activity = Robolectric.buildActivity(ScanActivity.class).setup().get();
            // Checked right after setup returns, with no wait.
            assertTrue("started after the first frame", lib.connected);
            assertTrue(received(camera, HEARTBEAT));
            // An array is used because the lambda cannot assign local variables; each colour stays
            // marked as seen once it has appeared.
            boolean[] seen = new boolean[2];
            assertTrue(Host.waitFor(() -> {
                Bitmap shown = Host.surfacePicture(activity.surfaceView);
                if (shown != null) {
                    // Only the centre pixel is sampled, with a tolerance of 30 for JPEG and YUV
                    // rounding.
                    int c = shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
                    seen[0] |= Host.near(Color.rgb(220, 40, 40), c, 30);
                    seen[1] |= Host.near(Color.rgb(40, 60, 210), c, 30);
                }
                return seen[0] && seen[1];
            }, 5000));

            // The cast is taken before stop so the player's socket and heartbeat can be inspected
            // afterwards.
            RtspPlayer player = (RtspPlayer) lib.socSdk;
            lib.stop();
            assertTrue(Host.waitFor(() -> received(camera, STOP), 3000));
            assertTrue(player.socket.isClosed());
            assertFalse(player.heartbeatRunning);
        }
    }

    @Test
    public void noCameraGivesFalseAfterThreeSeconds() throws Exception {
        Host.saveDevice("BK_goplus", SdkConstants.SOC_GOPLUS_LX, 0);
        Host.joinWifi("BK_goplus", Host.PHONE_IP);
        SdkLib lib = SdkLib.getInstance();
        assertTrue(lib.initWhenWiFiConnected());
        lib.setSurfaceView(new com.dralezo.app.sdk.ui.MySurfaceView(Host.app()));
        // Wall-clock start time, so the assertion below proves that start waited at least 3000 ms
        // before returning false.
        long begin = System.currentTimeMillis();
        assertFalse(lib.start(new app.ui.events.NoOpSdkUiListener(null)));
        assertTrue(System.currentTimeMillis() - begin >= 3000);
        // The socket is closed even when start fails.
        assertTrue(((RtspPlayer) lib.socSdk).socket.isClosed());
    }
}
