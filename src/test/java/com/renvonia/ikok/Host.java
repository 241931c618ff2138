package com.renvonia.ikok;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import app.base.support.util.io.store.PrefUtils;

import com.dalterex.libs.comnutils.utils.VLog;
import com.dralezo.app.sdk.SdkLib;
import com.dralezo.app.sdk.soc.bean.Device;
import com.dralezo.app.sdk.ui.MySurfaceView;

import host.ShadowPictureSurfaceView;

import org.robolectric.shadows.ShadowWifiInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.util.function.BooleanSupplier;

/**
 * The host's part of a run: the phone's Wi-Fi, the saved camera record, the looper, the screen.
 */
public final class Host {
    public static final String PHONE_IP = "127.0.0.2";
    /** The device address SdkLib guesses for PHONE_IP. */
    public static final String DEVICE_IP = "127.0.0.1";

    public static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    public static void joinWifi(String ssid, String phoneIp) throws Exception {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setInetAddress(InetAddress.getByName(phoneIp));
        shadowOf((WifiManager) app().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    /** A camera met before: its saved record chooses the chip. */
    public static void saveDevice(String ssid, int socType, int devType) {
        Device device = new Device();
        device.ssid = device.uuid = ssid;
        device.socType = socType;
        device.devType = devType;
        Device.toJsonAndSave(device);
    }

    /** Ends what a test left running in the SDK, whose state outlives the test. */
    public static void reset() {
        SdkLib lib = SdkLib.getInstance();
        if (lib.previewRender != null || lib.connected) {
            lib.stop();
        }
        lib.device = null;
        lib.socSdk = null;
        SdkLib.inited = false;
        PrefUtils.sharedPreferences = null;
        VLog.FolderPath = null;
    }

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }

    /** Runs the main looper until the condition holds, for at most timeoutMillis. */
    public static boolean waitFor(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return true;
    }

    public static Bitmap frame(int color, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    public static byte[] jpeg(int color, int width, int height) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        frame(color, width, height).compress(Bitmap.CompressFormat.JPEG, 95, out);
        return out.toByteArray();
    }

    /** Whether two colours are the same within tol on each channel (JPEG and YUV round). */
    public static boolean near(int expected, int actual, int tol) {
        return Math.abs(Color.red(expected) - Color.red(actual)) <= tol
                && Math.abs(Color.green(expected) - Color.green(actual)) <= tol
                && Math.abs(Color.blue(expected) - Color.blue(actual)) <= tol;
    }

    public static Bitmap surfacePicture(MySurfaceView view) {
        return ShadowPictureSurfaceView.holderOf(view).lastPicture;
    }

    /**
     * The screen as the compositor shows it: the window, with the preview surface's last picture
     * under the surface view (clipped to its circle in circle mode).
     */
    public static Bitmap screenshot(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(screen);
        decor.draw(canvas);
        MySurfaceView surface = decor.findViewById(R.id.surfaceView);
        Bitmap picture = surface == null ? null : surfacePicture(surface);
        if (picture != null) {
            int[] at = new int[2];
            surface.getLocationInWindow(at);
            canvas.save();
            canvas.translate(at[0], at[1]);
            surface.draw(canvas); // the view's own draw: in circle mode it clips to its circle
            canvas.drawBitmap(picture, 0, 0, null);
            canvas.restore();
        }
        return screen;
    }

    public static File savePng(Bitmap bitmap, String name) throws Exception {
        File file = new File("target", name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
