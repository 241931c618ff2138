/*
 * Robolectric tests of the camera drivers. start saves a device record and joins its Wi-Fi so that
 * SdkLib picks the chip. It then starts the SDK on a 200-by-200 surface, with a listener that
 * records reported device types and command ids. One test talks to a camera object over TCP, and
 * the others call static driver entry points or feed sensor bytes directly. tearDown resets the
 * shared SDK.
 */
package com.renvonia.ikok;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.View;

import app.sdk.angle.AngleSensor;
import app.sdk.beken.BekenSdkAdapter;
import app.sdk.tcp.DeviceAngleSensor;
import app.sdk.tcp.HgTcpServer;
import app.sdk.tcp.TcpSession;
import app.ui.events.NoOpSdkUiListener;

import com.dralezo.app.sdk.SdkConstants;
import com.dralezo.app.sdk.SdkLib;
import com.dralezo.app.sdk.soc.bean.DevRspMsg;
import com.dralezo.app.sdk.soc.bean.Device;
import com.dralezo.app.sdk.ui.MySurfaceView;
import com.fenterix.beauty.lib.jpeg.BlSdk;
import com.g_zhang.p2pComm.nvcP2PComm;

import host.HuguaCameraStandIn;
import host.ShadowBlSdk;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The camera drivers on the wire: HUGUA's TCP session, BL's JPEG callbacks, the angle sensors, Beken.
 */
@RunWith(RobolectricTestRunner.class)
public class DriversTest {
    final List<Integer> types = new ArrayList<>();
    final List<Integer> cmds = new ArrayList<>();
    final NoOpSdkUiListener ui = new NoOpSdkUiListener(null) {
        @Override
        public void onDeviceType(int type) {
            types.add(type);
        }

        @Override
        public void onRevCmd(DevRspMsg rsp) {
            cmds.add(rsp.cmdId);
        }
    };

    @After
    public void tearDown() {
        Host.reset();
    }

    /** Chooses the camera by its saved record and starts the SDK on a laid-out surface. */
    SdkLib start(String ssid, int socType, int devType) throws Exception {
        Host.saveDevice(ssid, socType, devType);
        Host.joinWifi(ssid, Host.PHONE_IP);
        SdkLib lib = SdkLib.getInstance();
        assertTrue(lib.initWhenWiFiConnected());
        MySurfaceView surface = new MySurfaceView(Host.app());
        // The surface is measured and laid out first so it already has its 200-pixel size when the
        // SDK receives it.
        surface.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        surface.layout(0, 0, 200, 200);
        lib.setSurfaceView(surface);
        assertTrue(lib.start(ui));
        return lib;
    }

    /**
     * Six bytes, with the id fifth and a last byte of 0x0A XOR id; for example id 5 ends with 5,
     * 0x0F.
     */
    static byte[] cmdFrame(int id) {
        return new byte[]{(byte) 0xFF, 4, 0x0A, 0, (byte) id, (byte) (0x0A ^ id)};
    }

    static boolean contains(byte[] all, byte[] part) {
        return indexOf(all, part, 0) >= 0;
    }

    /**
     * Slides a window forward from index from; a part longer than what is left gives -1.
     */
    static int indexOf(byte[] all, byte[] part, int from) {
        for (int i = from; i + part.length <= all.length; i++) {
            if (Arrays.equals(Arrays.copyOfRange(all, i, i + part.length), part)) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void huguaSessionTypeKeysAndCommands() throws Exception {
        // The camera is given a six-byte reply whose third byte is 0x56, which
        // typeByteRulesAndMalformedPackets pairs with devType 10, the type expected below.
        try (HuguaCameraStandIn camera = new HuguaCameraStandIn(Host.DEVICE_IP, new byte[]{(byte) 0xFF, 6, 0x56, 0, 0, 0})) {
            SdkLib lib = start("BK_hugua", SdkConstants.SOC_BL_HUGUA, 0);
            byte[] handshake = {-1, 3, -2, -5, -6, -1};
            assertTrue(Host.waitFor(() -> contains(camera.received(), handshake), 3000));
            assertTrue(Host.waitFor(() -> types.contains(10), 3000));
            assertEquals(10, lib.device.devType);

            // Each key code is expected to reach the listener as a command id: 0x90 as 1 and 0x91
            // as 2.
            camera.sendKey(0x56, 0x90);
            assertTrue(Host.waitFor(() -> cmds.contains(1), 3000));
            camera.sendKey(0x56, 0x91);
            assertTrue(Host.waitFor(() -> cmds.contains(2), 3000));

            assertTrue(lib.sendCmd(5, null));
            assertTrue(Host.waitFor(() -> contains(camera.received(), cmdFrame(5)), 3000));
            // The byte count so far marks where later frames start, and it lets the test check
            // that the repeat adds nothing within 300 ms.
            int length = camera.received().length;
            lib.sendCmd(5, null); // a repeat is not sent again
            Thread.sleep(300);
            assertEquals(length, camera.received().length);
            lib.sendCmd(0, null); // the code-1 frame, then 0 after 200 ms
            assertTrue(Host.waitFor(() -> contains(camera.received(), cmdFrame(0)), 3000));
            byte[] all = camera.received();
            // Searching from that mark finds only frames sent after the repeat; the code-1 frame
            // must come before the code-0 frame.
            assertTrue(indexOf(all, cmdFrame(1), length) >= 0);
            assertTrue(indexOf(all, cmdFrame(1), length) < indexOf(all, cmdFrame(0), length));

            lib.socSdk.start(Host.DEVICE_IP); // a new session ends the old one and carries commands
            // A second reported type shows that the new session shook hands again.
            assertTrue(Host.waitFor(() -> types.size() == 2, 3000));
            lib.sendCmd(7, null);
            assertTrue(Host.waitFor(() -> contains(camera.received(), cmdFrame(7)), 3000));

            lib.stop();
            // Stopping the SDK has to close the connection from the phone's side.
            assertTrue(Host.waitFor(() -> camera.peerClosed, 3000));
        }
    }

    @Test
    public void typeByteRulesAndMalformedPackets() {
        HgTcpServer server = new HgTcpServer();
        server.init(new Device());
        // The session is driven directly with packets and lengths, with no socket involved.
        TcpSession session = server.session;
        TcpSession.onPacket(session, new byte[]{(byte) 0xFF, 6, 0x55}, 3); // too short
        TcpSession.onPacket(session, new byte[]{0x10, 6, 0x55, 0, 0, 0}, 6); // no 0xFF head
        assertFalse(session.typeReceived);
        // Each row pairs a packet's third byte with the devType that packet must set.
        int[][] rules = {{0x55, 2}, {0x56, 10}, {0x57, 4}, {0x10, 3}, {0x33, 0}};
        for (int[] rule : rules) {
            // The flag is cleared for each row so that each assertion proves the packet set it
            // again.
            session.typeReceived = false;
            TcpSession.onPacket(session, new byte[]{(byte) 0xFF, 6, (byte) rule[0], 0, 0, 0}, 6);
            assertTrue(session.typeReceived);
            assertEquals(rule[1], server.device.devType);
        }
    }

    @Test
    public void blJpegCallbacksFeedFramesAndSensor() throws Exception {
        SdkLib lib = start("BK_bl", SdkConstants.SOC_BL_ORIGINAL, 2);
        assertTrue(lib.socSdk instanceof BlSdk);
        assertTrue(Host.waitFor(() -> Host.DEVICE_IP.equals(ShadowBlSdk.startedFor), 3000));
        // For this record, the preview's frame source is the angle sensor.
        assertTrue(lib.previewRender.frameSource instanceof AngleSensor);
        lib.setViewMode(SdkConstants.RENDER_CYCLE);

        BlSdk.mcuCtlMsgArrived("+0100,+0000".getBytes(StandardCharsets.US_ASCII), 1, 11);
        BlSdk.jniJpegDataArrived(Host.jpeg(Color.RED, 40, 30), 7, (byte) 0, "+0100,+0000".getBytes(StandardCharsets.US_ASCII));
        // The JPEG's timestamp 7 becomes the frame source's update time, and its 40-pixel width
        // becomes the video width.
        assertEquals(7, lib.previewRender.frameSource.lastUpdateTime);
        assertEquals(40, lib.videoWidth);
        // In cycle mode, the sensor text carried by the MCU message and by the frame is expected
        // to turn the preview to 90 degrees.
        assertTrue(Host.waitFor(() -> Math.abs(lib.previewRender.currentAngle - 90f) < 0.01f, 3000));

        BlSdk.jniJpegDataArrived("no jpeg".getBytes(StandardCharsets.US_ASCII), 8, (byte) 0, new byte[0]);
        // A payload that is not a JPEG is dropped, so the update time stays at 7.
        assertEquals(7, lib.previewRender.frameSource.lastUpdateTime);
    }

    @Test
    public void angleSensorsParseAsciiAndBinaryFrames() {
        Device gSensor = new Device();
        gSensor.devType = 4;
        AngleSensor ascii = new AngleSensor(gSensor);
        ascii.setData("-0100,+0100".getBytes(StandardCharsets.US_ASCII), 0, 11);
        // The same parser gives -45 for first value -100 and second +100, and 135 when both signs
        // are reversed.
        assertEquals(-45f, ascii.getAngle(), 0.01f);
        ascii.setData("+0100,-0100".getBytes(StandardCharsets.US_ASCII), 0, 11);
        assertEquals(135f, ascii.getAngle(), 0.01f);

        DeviceAngleSensor binary = new DeviceAngleSensor(gSensor);
        // ASCII text given to the binary sensor is expected to yield angle 0.
        binary.setData("+0000,+0100".getBytes(StandardCharsets.US_ASCII), 11, 0);
        assertEquals(0f, binary.getAngle(), 0.01f);
        byte[] frame = new byte[17];
        frame[0] = (byte) 0xFF;
        frame[1] = 15;
        frame[6] = 100; // X = 100
        frame[10] = 100; // Z = 100
        binary.setData(frame, 17, 0);
        assertEquals(-45f, binary.getAngle(), 0.01f);
        frame[9] = (byte) 0xFF; // Z = 0xFF64 = -156
        frame[10] = 0x64;
        // With X back at 0 and Z negative, the angle is expected to be 90.
        frame[6] = 0;
        binary.setData(frame, 17, 0);
        assertEquals(90f, binary.getAngle(), 0.01f);
    }

    @Test
    public void bekenStartGivesP2pThePhoneIp() throws Exception {
        SdkLib lib = start("BK_beken", SdkConstants.SOC_BEKEN_LX, 0);
        assertTrue(lib.socSdk instanceof BekenSdkAdapter);
        assertEquals((127 << 24) | 2, nvcP2PComm.appIp);
        assertTrue(nvcP2PComm.deviceStatusSearch);

        lib.device.appIp = "10.300.0.1"; // a part above 255
        lib.socSdk.start(lib.device.ipaddr);
        // An address that cannot be packed leaves appIp at 0.
        assertEquals(0, nvcP2PComm.appIp);
    }
}
