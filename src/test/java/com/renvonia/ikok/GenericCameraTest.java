/*
 * Checks the default driver end to end: pictures served through the shadowed camera library reach
 * the preview surface's holder, and stop ends both the frame thread and the preview.
 */
package com.renvonia.ikok;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import app.sdk.core.impl.soc.generic.GenericSdk;

import com.dralezo.app.sdk.SdkLib;
import com.renvonia.ikok.ui.ScanActivity;

import host.ShadowNativeLibs;
import host.ShadowPictureSurfaceView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The default driver GenericSdk: frames read from the camera library reach the preview.
 */
@RunWith(RobolectricTestRunner.class)
public class GenericCameraTest {

    @After
    public void tearDown() {
        ShadowNativeLibs.pictures.clear();
        Host.reset();
    }

    @Test
    public void servedPicturesReachThePreviewAndStopEndsTheThread() throws Exception {
        Host.joinWifi("BK_X5_0001", Host.PHONE_IP);
        SdkLib lib = SdkLib.getInstance();
        assertTrue(lib.initWhenWiFiConnected());
        GenericSdk driver = (GenericSdk) lib.socSdk;
        ScanActivity activity = Robolectric.buildActivity(ScanActivity.class).setup().get();
        // The shadow surface keeps the last picture drawn, which the waits below inspect.
        ShadowPictureSurfaceView.PictureHolder holder = ShadowPictureSurfaceView.holderOf(activity.surfaceView);

        ShadowNativeLibs.serve(Host.jpeg(Color.RED, 64, 48));
        assertTrue(Host.waitFor(() -> holder.lastPicture != null
                && Host.near(Color.RED, holder.lastPicture.getPixel(10, 10), 8), 3000));
        // The bad buffer served before the green JPEG must be skipped; the green frame must still
        // be shown and the queue drained.
        ShadowNativeLibs.serve("not a jpeg".getBytes(), Host.jpeg(Color.GREEN, 64, 48));
        assertTrue(Host.waitFor(() -> Host.near(Color.GREEN, holder.lastPicture.getPixel(10, 10), 8), 3000));
        assertTrue(ShadowNativeLibs.pictures.isEmpty());

        // The thread is captured before stop so the test can check that same thread afterwards.
        Thread frames = driver.frameThread;
        lib.stop();
        // This is checked right after stop returns, so stop must wait for the thread to end.
        assertFalse(frames.isAlive());
        assertFalse(ShadowNativeLibs.previewing);
        // After stop, the driver refuses commands.
        assertFalse(driver.sendCmd(1, null));
    }
}
