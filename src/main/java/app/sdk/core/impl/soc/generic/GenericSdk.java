/*
 * Drives a camera through NativeLibs. init creates the library object. start opens the preview and
 * starts a thread that polls for JPEG buffers, decodes each one and passes the Bitmap, stamped
 * with the wall-clock time in milliseconds, to the listener. stop ends that thread before
 * destroying the native camera and setting the handle to 0, so the next start creates a new
 * camera.
 */
package app.sdk.core.impl.soc.generic;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.sdk.core.impl.soc.SdkDriver;
import app.sdk.core.impl.soc.SdkListener;

import com.ML.libcam.NativeLibs;
import com.dalterex.libs.comnutils.utils.VLog;
import com.dalterex.libs.comnutils.utils.VThreadUtil;
import com.dralezo.app.sdk.libs.ota.OtaFile;
import com.dralezo.app.sdk.soc.bean.Device;

/**
 * The default driver, on the camera library NativeLibs: reads each frame buffer (a JPEG) on its own
 * thread and hands it to the listener as a frame.
 */
public class GenericSdk implements SdkDriver {
    public Device device;
    public NativeLibs nativeLibs;
    public SdkListener listener;
    public volatile boolean running = false;
    public Thread frameThread;

    @Override
    public boolean init(Device device) {
        this.device = device;
        nativeLibs = new NativeLibs();
        return true;
    }

    @Override
    public boolean start(String ip) {
        if (nativeLibs.cameraHandle == 0) { // destroyed by an earlier stop
            nativeLibs.cameraHandle = NativeLibs.libMLCreateCamera();
        }
        // init must run first, because nativeLibs is created there.
        if (!NativeLibs.libMLStartPreview(nativeLibs.cameraHandle)) {
            VLog.e("GenericSdk", "start preview failed");
            return false;
        }
        running = true;
        frameThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (running) {
                    byte[] jpeg = NativeLibs.libMLGetFrameBuffer(nativeLibs.cameraHandle);
                    Bitmap frame = jpeg == null ? null : BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
                    // Reading the listener once means a concurrent setSdkListener cannot change it
                    // between the null check and the call.
                    SdkListener sl = listener;
                    if (frame != null && sl != null) {
                        sl.onFrame(frame, System.currentTimeMillis());
                    } else {
                        // With no buffer, a failed decode or no listener, waits 20 ms before
                        // polling again; a frame decoded while no listener is set is dropped.
                        VThreadUtil.sleep(20);
                    }
                }
                VLog.v("GenericSdk", "frame thread exit");
            }
        }, "generic_frames");
        frameThread.start();
        return true;
    }

    @Override
    public boolean stop() {
        running = false;
        if (frameThread != null) {
            try {
                // Waits up to 2 seconds for the loop to see running false before the native camera
                // it reads is stopped and destroyed.
                frameThread.join(2000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            frameThread = null;
        }
        NativeLibs.libMLStopPreview(nativeLibs.cameraHandle);
        NativeLibs.libMLDestroyCamera(nativeLibs.cameraHandle);
        nativeLibs.cameraHandle = 0;
        return true;
    }

    @Override
    public boolean sendCmd(int cmd, Object obj) {
        // NativeLibs has no commands
        return false;
    }

    @Override
    public boolean startOTAServer(String serverIp, String deviceIp, OtaFile otaFile) {
        // NativeLibs has no update
        return false;
    }

    @Override
    public void setSdkListener(SdkListener listener) {
        this.listener = listener;
    }
}
