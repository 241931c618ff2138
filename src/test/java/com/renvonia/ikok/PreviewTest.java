/*
 * Opens ScanActivity on a camera's Wi-Fi and checks what the surface shows when frames are handed
 * to deviceListener.onFrame. show counts the pictures the surface has posted and waits for the
 * count to grow, so every check reads the picture of the frame just sent. The frame checks cover
 * filling the view, the rotate and mirror modes, the circular zoom mode, pausing in the background
 * and the end of the render thread on stop. Start is refused with no device or a refused one. The
 * screen closes from its title or when the Wi-Fi is no longer the camera's, and the feedback page
 * is checked for its URL, its title and its throttled back buttons.
 */
package com.renvonia.ikok;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.dralezo.app.sdk.SdkConstants;
import com.dralezo.app.sdk.SdkLib;
import com.dralezo.app.sdk.soc.bean.Device;
import com.dralezo.app.sdk.ui.ISdkUiListener;
import com.dralezo.app.sdk.soc.bean.DevRspMsg;
import com.renvonia.ikok.drawer.FeedbackActivity;
import com.renvonia.ikok.ui.ScanActivity;

import host.ShadowPictureSurfaceView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The live preview screen, its buttons and Wi-Fi watch; the feedback page and its title bar.
 */
@RunWith(RobolectricTestRunner.class)
public class PreviewTest {
    /**
     * Holds the controller of the activity built by openPreview.
     */
    ActivityController<ScanActivity> controller;

    @After
    public void tearDown() {
        Host.reset();
    }

    /**
     * Joins the Wi-Fi and sets up the device before the activity is built; Robolectric's setup
     * then takes it through create, start and resume.
     */
    ScanActivity openPreview(String ssid) throws Exception {
        Host.joinWifi(ssid, Host.PHONE_IP);
        assertTrue(SdkLib.getInstance().initWhenWiFiConnected());
        controller = Robolectric.buildActivity(ScanActivity.class).setup();
        return controller.get();
    }

    /** Left half red, right half blue, as a driver hands frames on. */
    static Bitmap redBlue() {
        // The 64x48 size matches the video size asserted through onVideoSize; the red rectangle
        // covers x 0 to 32, the left half.
        Bitmap frame = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(frame);
        canvas.drawColor(Color.BLUE);
        Paint red = new Paint();
        red.setColor(Color.RED);
        canvas.drawRect(0, 0, 32, 48, red);
        return frame;
    }

    /** Hands a frame to the SDK as a driver does and waits for the surface to show it. */
    static Bitmap show(ScanActivity activity, Bitmap frame, long time) {
        ShadowPictureSurfaceView.PictureHolder holder = ShadowPictureSurfaceView.holderOf(activity.surfaceView);
        // Counting the posted pictures first means a frame drawn earlier cannot end the wait.
        int posted = holder.posted;
        SdkLib.getInstance().deviceListener.onFrame(frame, time);
        assertTrue("frame drawn", Host.waitFor(() -> holder.posted > posted, 3000));
        return holder.lastPicture;
    }

    @Test
    public void framesDrawnFillingTheViewRotatedAndMirrored() throws Exception {
        ScanActivity activity = openPreview("BK_X5_0001");
        int[] size = new int[2];
        // Replaces the shared uiListener to catch the source size the SDK reports.
        SdkLib.uiListener = new app.ui.events.NoOpSdkUiListener(activity) {
            @Override
            public void onVideoSize(int width, int height) {
                size[0] = width;
                size[1] = height;
            }
        };
        Bitmap picture = show(activity, redBlue(), 1);
        int w = picture.getWidth();
        int h = picture.getHeight();
        // The picture is as wide as the view, and the corner pixels at (1,1) and (w-2,h-2) keep
        // the frame's colours, so the 64x48 frame is scaled to cover the whole view.
        assertEquals(activity.surfaceView.getWidth(), w);
        assertEquals(64, size[0]);
        assertEquals(48, size[1]);
        assertEquals(Color.RED, picture.getPixel(w / 4, h / 2));
        assertEquals(Color.BLUE, picture.getPixel(3 * w / 4, h / 2));
        // filling the view: no black border
        assertEquals(Color.RED, picture.getPixel(1, 1));
        assertEquals(Color.BLUE, picture.getPixel(w - 2, h - 2));

        // Setting rotate returns true the first time and false when asked again; after it the left
        // quarter shows blue. Mirror then swaps the halves as read at w/4 and 3w/4.
        assertTrue(SdkLib.getInstance().setViewMode(SdkConstants.RENDER_ROTATE));
        picture = show(activity, redBlue(), 2);
        assertEquals(Color.BLUE, picture.getPixel(w / 4, h / 2));
        assertFalse(SdkLib.getInstance().setViewMode(SdkConstants.RENDER_ROTATE));
        assertTrue(SdkLib.getInstance().setViewMode(SdkConstants.RENDER_MIRROR));
        picture = show(activity, redBlue(), 3);
        assertEquals(Color.BLUE, picture.getPixel(w / 4, h / 2));
        assertEquals(Color.RED, picture.getPixel(3 * w / 4, h / 2));
    }

    @Test
    public void zoomButtonTogglesCircleModeClippedToTheCircle() throws Exception {
        ScanActivity activity = openPreview("BK_X5_0001");
        ShadowPictureSurfaceView.PictureHolder holder = ShadowPictureSurfaceView.holderOf(activity.surfaceView);
        // One click on scaleTv turns on circle mode with scale target 1.5, sets the surface's
        // fixed height one pixel below surfaceHeight and swaps the icon to ic_magnify; a second
        // click undoes each of these.
        activity.binding.scaleTv.performClick();
        assertTrue(SdkLib.getInstance().previewRender.isCycleRender);
        assertEquals(1.5f, SdkLib.getInstance().previewRender.cycleScaleTarget, 0f);
        assertEquals(activity.surfaceHeight - 1, holder.fixedHeight);
        assertEquals(R.drawable.ic_magnify, shadowOf(activity.binding.scaleTv.getCompoundDrawables()[1]).getCreatedFromResId());

        show(activity, Host.frame(Color.GREEN, 40, 30), 1);
        Bitmap screen = Host.screenshot(activity);
        int[] at = new int[2];
        activity.surfaceView.getLocationInWindow(at);
        // The screenshot is in window coordinates, so the view's centre is its window position
        // plus half its size. A point 4 px inside the circle's edge is green, while the view's
        // corner stays black.
        int cx = at[0] + activity.surfaceView.getWidth() / 2;
        int cy = at[1] + activity.surfaceView.getHeight() / 2;
        assertEquals(Color.GREEN, screen.getPixel(cx, cy));
        assertEquals(Color.GREEN, screen.getPixel(cx + activity.cycleSize / 2 - 4, cy));
        assertEquals(Color.BLACK, screen.getPixel(at[0] + 2, at[1] + 2)); // outside the circle

        activity.binding.scaleTv.performClick();
        assertFalse(SdkLib.getInstance().previewRender.isCycleRender);
        assertEquals(activity.surfaceHeight, holder.fixedHeight);
        assertEquals(R.drawable.ic_scale, shadowOf(activity.binding.scaleTv.getCompoundDrawables()[1]).getCreatedFromResId());
    }

    @Test
    public void backgroundPausesAndStopEndsTheRenderThread() throws Exception {
        ScanActivity activity = openPreview("BK_X5_0001");
        show(activity, redBlue(), 1);
        SdkLib lib = SdkLib.getInstance();
        Thread render = lib.previewRender;
        ShadowPictureSurfaceView.PictureHolder holder = ShadowPictureSurfaceView.holderOf(activity.surfaceView);
        // In the background a new frame must not be posted; Host.idle(0) and 500 ms give the main
        // looper and the render thread time to act, and the count stays unchanged.
        lib.setInBackground(true);
        int posted = holder.posted;
        lib.deviceListener.onFrame(redBlue(), 2);
        Host.idle(0);
        Thread.sleep(500);
        assertEquals(posted, holder.posted);
        // stop must end the render thread within 2 s and clear connected.
        lib.stop();
        render.join(2000);
        assertFalse(render.isAlive());
        assertFalse(lib.connected);
    }

    @Test
    public void startRefusedWithoutDeviceOrGrant() throws Exception {
        SdkLib lib = SdkLib.getInstance();
        ISdkUiListener listener = new app.ui.events.NoOpSdkUiListener(null);
        // With no device, start fails before any render thread is made.
        assertFalse(lib.start(listener)); // no device chosen
        assertNull(lib.previewRender);

        // A saved record with isGranted false lets initWhenWiFiConnected succeed on its Wi-Fi, but
        // start still fails.
        Device refused = new Device();
        refused.ssid = refused.uuid = "BK_X5_0002";
        refused.socType = SdkConstants.SOC_BEKEN_VII;
        refused.isGranted = false;
        Device.toJsonAndSave(refused);
        Host.joinWifi("BK_X5_0002", Host.PHONE_IP);
        assertTrue(lib.initWhenWiFiConnected());
        assertFalse(lib.start(listener));
        assertNull(lib.previewRender);
    }

    @Test
    public void backAndWifiWatchCloseTheScreen() throws Exception {
        ScanActivity activity = openPreview("BK_X5_0001");
        // The Wi-Fi watch keeps the screen open for a second on the camera's network and closes it
        // within 4 s after the phone joins another.
        Host.idle(1000);
        assertFalse("kept on the camera's Wi-Fi", activity.isFinishing());
        Host.joinWifi("HomeNet", Host.PHONE_IP);
        Host.idle(4000);
        assertTrue("closed off the camera's Wi-Fi", activity.isFinishing());

        ScanActivity second = openPreview("BK_X5_0001");
        // A click on the title also closes the screen.
        second.binding.topTitleView.performClick();
        assertTrue(second.isFinishing());
    }

    @Test
    public void feedbackPageLoadsUrlAndTitleBarBackIsThrottled() {
        Intent intent = new Intent(Host.app(), FeedbackActivity.class).putExtra("url", "http://127.0.0.1/feedback");
        FeedbackActivity page = Robolectric.buildActivity(FeedbackActivity.class, intent).setup().get();
        String loaded = shadowOf(page.binding.webView).getLastLoadedUrl();
        // The given URL is loaded with a _t query parameter appended.
        assertTrue(loaded, loaded.startsWith("http://127.0.0.1/feedback?_t="));
        assertTrue(page.binding.webView.getSettings().getJavaScriptEnabled());
        assertEquals(page.getString(R.string.feedback), page.binding.titleBar.binding.titleTv.getText().toString());

        page.binding.titleBar.binding.leftBackIv.performClick();
        assertTrue(page.isFinishing());
        // The back text of a new page ignores its first tap because it comes within the interval
        // after the tap on the first page, so the throttle outlives one activity; after
        // Host.idle(1000) a tap closes the page.
        FeedbackActivity again = Robolectric.buildActivity(FeedbackActivity.class, intent).setup().get();
        View backText = again.binding.titleBar.binding.leftBackTv;
        backText.performClick();
        assertFalse("second tap within the interval", again.isFinishing());
        Host.idle(1000);
        backText.performClick();
        assertTrue(again.isFinishing());
    }
}
