/*
 * Records the preview into a file while a thread hands 64x48 frames to deviceListener every 40 ms,
 * in a colour the test can change. Because the host encoder copies its input, the file holds the
 * encoder's input frames end to end, and the test reads back their luma. Recording is refused
 * before a camera is connected, and stop ends the encoder.
 */
package com.renvonia.ikok;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.media.MediaFormat;

import com.dralezo.app.sdk.SdkLib;
import com.renvonia.ikok.ui.ScanActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaCodec;

import java.io.File;
import java.nio.file.Files;

/**
 * Video recording: the drawn preview frames go through the H.264 encoder into the file.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordingTest {
    /**
     * One 64x48 frame in 4:2:0 layout: 3072 luma bytes and 1536 chroma bytes, 4608 in all.
     */
    static final int FRAME_BYTES = 64 * 48 * 3 / 2;
    /**
     * Both fields are volatile because the driver thread reads them while the test thread writes
     * them; tearDown clears feeding to end the thread.
     */
    volatile boolean feeding;
    volatile int color;

    @Before
    public void setUp() {
        // the host's encoder: it hands each input buffer on as it is
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC,
                new ShadowMediaCodec.CodecConfig(100000, 100000, (in, out) -> out.put(in)));
    }

    @After
    public void tearDown() {
        feeding = false;
        Host.reset();
        ShadowMediaCodec.clearCodecs();
    }

    /** Plays a driver: a frame of the current colour every 40 ms. */
    void feedFrames() {
        feeding = true;
        Thread driver = new Thread(() -> {
            // Timestamps start at 1 and rise by one per frame.
            long time = 1;
            while (feeding) {
                SdkLib.getInstance().deviceListener.onFrame(Host.frame(color, 64, 48), time++);
                try {
                    Thread.sleep(40);
                } catch (InterruptedException e) {
                    return;
                }
            }
        });
        driver.start();
    }

    /**
     * Records for 600 ms, about 15 frames at 40 ms each, then waits up to 5 s for the encoder to
     * stop being ready before the file is read.
     */
    File record(int frameColor, String name) throws Exception {
        SdkLib lib = SdkLib.getInstance();
        color = frameColor;
        File file = new File(Host.app().getCacheDir(), name);
        assertTrue(lib.startRec(file.getPath()));
        Thread.sleep(600);
        lib.stopRec();
        assertTrue(Host.waitFor(() -> !lib.mediaEncoder.ready, 5000));
        return file;
    }

    @Test
    public void drawnFramesAreEncodedIntoTheFile() throws Exception {
        SdkLib lib = SdkLib.getInstance();
        assertFalse("not connected", lib.startRec(new File(Host.app().getCacheDir(), "none.mp4").getPath()));
        assertFalse(new File(Host.app().getCacheDir(), "none.mp4").exists());

        Host.joinWifi("BK_X5_0001", Host.PHONE_IP);
        assertTrue(lib.initWhenWiFiConnected());
        // The preview screen is built so that frames are drawn; the wait for videoWidth 64 shows
        // that frames are arriving.
        Robolectric.buildActivity(ScanActivity.class).setup();
        feedFrames();
        assertTrue(Host.waitFor(() -> lib.videoWidth == 64, 3000));

        // Y of red is 81, of blue 41 (BT.601)
        int[][] cases = {{Color.RED, 81}, {Color.BLUE, 41}};
        for (int[] c : cases) {
            byte[] samples = Files.readAllBytes(record(c[0], "rec" + c[1] + ".mp4").toPath());
            // Expects at least two frames and only whole frames, and reads the first luma byte of
            // the last frame, which must be within 2 of the expected value.
            assertTrue(samples.length >= 2 * FRAME_BYTES);
            assertEquals(0, samples.length % FRAME_BYTES);
            assertEquals(c[1], samples[samples.length - FRAME_BYTES] & 0xFF, 2);
        }
        lib.stop();
        assertFalse(lib.mediaEncoder.running);
    }
}
