/*
 * Drives a firmware update through SdkLib: startOTA opens a server on OtaTask.PORT that hands out
 * files by name, and messages passed to deviceListener become the listener's progress and finish
 * calls. The listener writes each call into events as text, so one list comparison checks both the
 * values and their order. A device must be connected first; without one nothing is reported, and
 * with the port already taken the update ends at once with result 3.
 */
package com.renvonia.ikok;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import app.sdk.core.impl.base.ota.OtaTask;

import com.dralezo.app.sdk.SdkLib;
import com.dralezo.app.sdk.libs.ota.IOtaListener;
import com.dralezo.app.sdk.libs.ota.OtaFile;
import com.dralezo.app.sdk.soc.bean.DevRspMsg;
import com.dralezo.app.sdk.ui.MySurfaceView;

import host.OtaDeviceStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Firmware update: the phone serves the file, the device's messages report progress and the end.
 */
@RunWith(RobolectricTestRunner.class)
public class OtaTest {
    /**
     * Callbacks arrive while the test thread waits and reads, so the list must take adds and reads
     * from different threads.
     */
    final List<String> events = new CopyOnWriteArrayList<>();
    final IOtaListener listener = new IOtaListener() {
        @Override
        public void onFinish(int result) {
            events.add("finish " + result);
        }

        @Override
        public void onProgress(int process) {
            events.add("progress " + process);
        }

        @Override
        public void onStart() {
            events.add("start");
        }
    };

    @After
    public void tearDown() {
        Host.reset();
    }

    SdkLib connect() throws Exception {
        Host.joinWifi("BK_X5_0001", Host.PHONE_IP);
        SdkLib lib = SdkLib.getInstance();
        assertTrue(lib.initWhenWiFiConnected());
        lib.setSurfaceView(new MySurfaceView(Host.app()));
        assertTrue(lib.start(new app.ui.events.NoOpSdkUiListener(null)));
        return lib;
    }

    /**
     * Seeding Random with the size makes the bytes repeatable, and size 0 gives an empty file; the
     * file lies in the cache dir under the name later fetched.
     */
    static File firmware(String name, int size) throws IOException {
        byte[] data = new byte[size];
        new Random(size).nextBytes(data);
        File file = new File(Host.app().getCacheDir(), name);
        Files.write(file.toPath(), data);
        return file;
    }

    static DevRspMsg message(int id, int value, String content) {
        DevRspMsg msg = new DevRspMsg();
        msg.msgId = id;
        msg.intValue = value;
        msg.content = content;
        return msg;
    }

    @Test
    public void deviceFetchesTheFileProgressAndFinish() throws Exception {
        SdkLib lib = connect();
        File big = firmware("fw_big.bin", 300000);
        File empty = firmware("fw_empty.bin", 0);
        lib.startOTA(new OtaFile(big.getPath()), listener);
        assertTrue(Host.waitFor(() -> events.contains("start"), 5000));
        // A file added to the task after the start is still served, and an empty one comes back as
        // zero bytes.
        lib.otaTask.files.add(new OtaFile(empty.getPath()));
        assertArrayEquals(Files.readAllBytes(big.toPath()), OtaDeviceStandIn.fetch(Host.PHONE_IP, OtaTask.PORT, "fw_big.bin"));
        assertEquals(0, OtaDeviceStandIn.fetch(Host.PHONE_IP, OtaTask.PORT, "fw_empty.bin").length);

        // Message 102 reports its intValue as progress; 101 ends the update with the result taken
        // from its content, here "1", and closes the server.
        lib.deviceListener.onMessage(message(102, 40, null));
        lib.deviceListener.onMessage(message(101, -1, "1"));
        assertEquals(List.of("start", "progress 40", "finish 1"), events);
        assertTrue(lib.otaTask.serverSocket.isClosed());
        // Once the server is closed, a fetch must fail with IOException.
        try {
            OtaDeviceStandIn.fetch(Host.PHONE_IP, OtaTask.PORT, "fw_big.bin");
            fail("server still open after 101");
        } catch (IOException expected) {
        }
    }

    @Test
    public void portTakenFinishesWith3AndNoDeviceDoesNothing() throws Exception {
        SdkLib lib = SdkLib.getInstance();
        // Without a device startOTA reports nothing; the 300 ms sleep gives any stray callback
        // time to show.
        lib.startOTA(new OtaFile("fw.bin"), listener); // no device set up
        Thread.sleep(300);
        assertTrue(events.isEmpty());

        connect();
        // Holding the port keeps the server from opening, so the update finishes with 3 and never
        // reports a start.
        try (ServerSocket taken = new ServerSocket(OtaTask.PORT)) {
            lib.startOTA(new OtaFile(firmware("fw.bin", 10).getPath()), listener);
            assertTrue(Host.waitFor(() -> events.contains("finish 3"), 5000));
            assertFalse(events.contains("start"));
        }
    }
}
