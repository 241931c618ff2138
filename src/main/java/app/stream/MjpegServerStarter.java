package app.stream;

import com.dalterex.libs.comnutils.utils.VLog;
import com.fenterix.beauty.lib.jpeg.BlSdk;

/**
 * Body of BlSdk's "bl_jpeg_server" thread: starts the native side for the device's address, whose
 * JPEG and sensor callbacks then arrive on BlSdk, and ends the pending start.
 */
public class MjpegServerStarter implements Runnable {
    public final BlSdk sdk;
    public final String deviceIp;

    public MjpegServerStarter(BlSdk sdk, String deviceIp) {
        this.sdk = sdk;
        this.deviceIp = deviceIp;
    }

    @Override
    public void run() {
        try {
            String ret = sdk.onStart(deviceIp);
            BlSdk.isRunning = true;
            VLog.v("BlSdk", "native start for " + deviceIp + ": " + ret);
        } catch (Throwable e) {
            VLog.e("BlSdk", "native start failed", e);
        } finally {
            sdk.isStarting = false;
        }
    }
}
