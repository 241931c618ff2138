/*
 * Robolectric tests of ScanActivity's capture buttons and of the SDK snapshot. openPreview joins
 * Wi-Fi, builds the activity and starts a thread that pushes solid-colour bitmaps into the SDK's
 * device listener; the tests then read back what lands in DCIM/ikok. The permission tests drive
 * blankj's transparent page by hand. tearDown stops the feeder and resets the SDK, whose state
 * outlives each test.
 */
package com.renvonia.ikok;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaFormat;
import android.os.Environment;

import com.blankj.utilcode.util.UtilsTransActivity;
import com.dalterex.libs.comnutils.utils.VThreadUtil;
import com.dralezo.app.sdk.SdkLib;
import com.renvonia.ikok.ui.ScanActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

/**
 * The picture and video buttons, behind the storage permission.
 */
@RunWith(RobolectricTestRunner.class)
public class CaptureTest {
    /**
     * Order matters: answerRequest compares it element by element with the array the page asks
     * for.
     */
    static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Volatile because the feeder thread reads it on every loop; setting it to false ends that
     * thread.
     */
    volatile boolean feeding;
    volatile int color = Color.RED;
    ScanActivity activity;
    ActivityController<ScanActivity> controller;

    @After
    public void tearDown() {
        // Cleared first so the feeder stops calling into the SDK before Host.reset tears the SDK
        // down.
        feeding = false;
        Host.reset();
        // Drops the encoder registered by videoButtonRecordsWithTimer so it does not carry into
        // later tests.
        ShadowMediaCodec.clearCodecs();
    }

    /** The preview with a driver handing it frames of the current colour. */
    void openPreview() throws Exception {
        Host.joinWifi("BK_X5_0001", Host.PHONE_IP);
        assertTrue(SdkLib.getInstance().initWhenWiFiConnected());
        controller = Robolectric.buildActivity(ScanActivity.class).setup();
        activity = controller.get();
        feeding = true;
        new Thread(() -> {
            // Timestamps start at 1 and rise by one per frame; the 40 ms sleep gives about 25
            // frames a second (1000 / 40).
            for (long time = 1; feeding; time++) {
                SdkLib.getInstance().deviceListener.onFrame(Host.frame(color, 64, 48), time);
                try {
                    Thread.sleep(40);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }).start();
    }

    static File[] media() {
        File[] files = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "ikok").listFiles();
        // listFiles returns null when the folder does not exist yet, which counts here as no
        // files.
        return files == null ? new File[0] : files;
    }

    /** Taps the picture button and waits for the new file. */
    Bitmap takePicture() throws Exception {
        int before = media().length;
        activity.binding.pictureTv.performClick();
        assertTrue(Host.waitFor(() -> media().length > before, 5000));
        // The toast is awaited as well as the file, so the picture flow has reported its result
        // before the file is read.
        assertTrue(Host.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Picture saved"), 3000));
        File[] files = media();
        // The files are sorted by path and the last one is taken, which is the new file when names
        // sort in creation order.
        Arrays.sort(files);
        byte[] jpeg = java.nio.file.Files.readAllBytes(files[files.length - 1].toPath());
        return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
    }

    @Test
    public void grantedPictureButtonSavesTheFrame() throws Exception {
        shadowOf((Application) Host.app()).grantPermissions(STORAGE);
        openPreview();
        assertTrue(Host.near(Color.RED, takePicture().getPixel(5, 5), 8));
        color = Color.BLUE;
        // 200 ms is five 40 ms frames, enough for blue frames to replace red ones before the
        // second tap.
        Thread.sleep(200);
        assertTrue(Host.near(Color.BLUE, takePicture().getPixel(5, 5), 8));
    }

    @Test
    public void videoButtonRecordsWithTimer() throws Exception {
        // Registers an AVC encoder whose codec copies each input buffer to its output, so
        // recording can run under Robolectric.
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC,
                new ShadowMediaCodec.CodecConfig(100000, 100000, (in, out) -> out.put(in)));
        shadowOf((Application) Host.app()).grantPermissions(STORAGE);
        openPreview();
        assertTrue(Host.waitFor(() -> SdkLib.getInstance().videoWidth > 0, 3000));
        activity.binding.videoTv.performClick();
        assertTrue(activity.recording);
        Thread.sleep(300);
        // The 300 ms real wait plus one second of main-looper time is expected to move the timer
        // label by exactly one second.
        Host.idle(1000);
        assertEquals("00:00:01", activity.binding.videoTv.getText().toString());
        activity.binding.videoTv.performClick();
        // The second tap stops recording; the test waits up to 5 s for the encoder's ready flag to
        // drop before checking the label and the single .mp4 file.
        assertTrue(Host.waitFor(() -> !SdkLib.getInstance().mediaEncoder.ready, 5000));
        assertEquals(activity.getString(R.string.video), activity.binding.videoTv.getText().toString());
        File[] files = media();
        assertEquals(1, files.length);
        assertTrue(files[0].getName().endsWith(".mp4") && files[0].length() > 0);

        activity.binding.videoTv.performClick(); // leaving the screen ends a recording
        controller.pause().stop();
        assertFalse(activity.recording);
        assertTrue(Host.waitFor(() -> !SdkLib.getInstance().mediaEncoder.running, 5000));
        controller.destroy();
        assertNull(SdkLib.getInstance().previewRender);
    }

    @Test
    public void snapshotAfterOneWithNoFrameSavesTheNextFrame() throws Exception {
        openPreview();
        // Stopping the feeder and sleeping 100 ms, longer than one 40 ms loop, leaves no frame in
        // flight before the first snapshot.
        feeding = false;
        Thread.sleep(100);
        SdkLib lib = SdkLib.getInstance();
        File file = new File(Host.app().getCacheDir(), "snap.jpg");
        assertFalse(lib.snapshot(file.getPath())); // no frame within 2 s
        // A frame arrives 300 ms into the second call's wait, so that snapshot is expected to
        // succeed with it.
        new Thread(() -> {
            VThreadUtil.sleep(300);
            lib.deviceListener.onFrame(Host.frame(Color.RED, 64, 48), 1000);
        }).start();
        assertTrue(lib.snapshot(file.getPath()));
        assertTrue(file.length() > 0);
    }

    /** Taps the picture button without the permission and answers the host's dialog. */
    void answerRequest(int result) throws Exception {
        openPreview();
        activity.binding.pictureTv.performClick();
        // Without the permission, the tap starts blankj's UtilsTransActivity; Robolectric only
        // records the intent, so the page is built here from it.
        Intent request = shadowOf((Application) Host.app()).getNextStartedActivity();
        assertEquals(UtilsTransActivity.class.getName(), request.getComponent().getClassName());
        UtilsTransActivity page = Robolectric.buildActivity(UtilsTransActivity.class, request).setup().get();
        assertArrayEquals(STORAGE, shadowOf(page).getLastRequestedPermission().requestedPermissions);
        if (result == PackageManager.PERMISSION_GRANTED) {
            // The permissions are granted on the shadow app before answering, so later permission
            // checks see them.
            shadowOf((Application) Host.app()).grantPermissions(STORAGE);
        }
        // Request code 1 and one result per permission are handed to the page as the system would
        // hand them; PermissionDelegate sorts them and finishes the page.
        page.onRequestPermissionsResult(1, STORAGE, new int[]{result, result});
        assertTrue(page.isFinishing());
    }

    @Test
    public void permissionAskedThenGrantedTakesPicture() throws Exception {
        answerRequest(PackageManager.PERMISSION_GRANTED);
        assertTrue(Host.waitFor(() -> media().length == 1, 5000));
    }

    @Test
    public void permissionDeniedTakesNothing() throws Exception {
        answerRequest(PackageManager.PERMISSION_DENIED);
        Host.idle(500);
        assertEquals(activity.getString(R.string.storage_denied), ShadowToast.getTextOfLatestToast());
        assertEquals(0, media().length);
    }
}
