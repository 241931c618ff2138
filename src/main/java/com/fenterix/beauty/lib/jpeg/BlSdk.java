/*
 * Bridges a native JPEG and MCU library to the app. start launches a max-priority thread that runs
 * MjpegServerStarter, and the native side then reports frames and control messages through the two
 * static callbacks. Frames are decoded to Bitmaps and passed to the static sdkListener, while
 * sensor bytes go to the preview renderer's frameSource. stop clears the listener, resets the
 * state flags and calls the native onDestroy.
 */
package com.fenterix.beauty.lib.jpeg;

import app.sdk.core.impl.base.sensor.AngleSensorBase;
import app.sdk.core.impl.soc.SdkDriver;
import app.sdk.core.impl.soc.SdkListener;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import app.stream.MjpegServerStarter;
import app.util.hex.HexUtil;

import com.dralezo.app.sdk.SdkLib;
import com.dralezo.app.sdk.libs.ota.OtaFile;
import com.dralezo.app.sdk.soc.bean.Device;
import com.dralezo.app.sdk.ui.PreviewRender;

public class BlSdk implements SdkDriver {

    public Device device = null;
    public static boolean isRunning = false;
    public boolean isStarting = false;
    public static BlSdk instance = null;
    public static SdkListener sdkListener;

    //c to java
    public static int mcuCtlMsgArrived(byte[] data, int seq, int length) {
        // Read the listener once into a local, so a concurrent stop() clearing it cannot turn the
        // null check stale.
        SdkListener sl = BlSdk.sdkListener;
        if(sl != null) {
            // Sensor data reaches frameSource only while a listener is set, and each link from
            // SdkLib to frameSource is null-checked.
            PreviewRender previewRender = SdkLib.getInstance().previewRender;

            if(previewRender != null) {
                AngleSensorBase angleSensors = previewRender.frameSource;
                if(angleSensors != null) {
                    angleSensors.setData(data, length, 0);
                }
            }
        }
        if(SdkLib.isJniDebug) {
            Log.d("BlSdk", "java_function_for_mcuctl: MCU ctl seq " + seq + ", length " + length + ", data " + HexUtil.toHex(data));
        }
        return 0;
    }

    //c to java
    public static int jniJpegDataArrived(byte[] jpeg, long seq, byte frameFlag, byte[] sensorData){
        if(SdkLib.isJniDebug) {
            Log.v("BlSdk", "----------------PIC from JNI  Received-------------, seq:" + seq);
        }

        SdkListener sl = BlSdk.sdkListener;
        if(sl != null) {
            // decodeByteArray returns null for bytes it cannot decode, so a bad frame is dropped
            // without notice while its sensor data is still forwarded.
            Bitmap bitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
            if(bitmap != null) {
                sl.onFrame(bitmap, seq);
            }
            sl = BlSdk.sdkListener;
            PreviewRender previewRender = SdkLib.getInstance().previewRender;
            if(previewRender != null) {
                AngleSensorBase angleSensors = previewRender.frameSource;
                if(angleSensors != null) {
                    angleSensors.setData(sensorData, sensorData.length, 0);
                }
            }
        }
        // Returns 1 for every frame, whether it was decoded or not.
        return 1;
    }

    public native String unimplementedStringFromJNI();
    public native String onStart(String sdkRoot);
    public native int setQPara(int type, int idx, int qsize, int extra);
    public native int setActiveCameraIndex(int idx);
    public native int onDestroy();

    static {
        // Loads the native library when the class initializes, before any method of the class
        // runs.
        System.loadLibrary("bl_vii_jni");
    }

    public static BlSdk getInstance(){
        // Lazily creates the singleton; the second check under the class lock stops two threads
        // from each creating one.
        if(instance == null){
            synchronized (BlSdk.class){
                if(instance == null){
                    instance = new BlSdk();
                }
            }
        }
        return instance;
    }

    @Override
    public void setSdkListener(SdkListener sdkListener) {
        BlSdk.sdkListener = sdkListener;
    }

    @Override
    public boolean init(Device device) {
        this.device = device;
        return true;
    }

    @Override
    public boolean startOTAServer(String serverIp, String deviceIp, OtaFile otaFile) {
        return false;
    }

    @Override
    public boolean sendCmd(int cmd, Object args) {
        return false;
    }

    @Override
    public synchronized boolean start(String ip) {
        // A second start while one is pending returns true without launching another server
        // thread.
        if(this.isStarting){
            return true;
        }
        this.isStarting = true;

        Thread bjsThread = new Thread(new MjpegServerStarter(this, ip), "bl_jpeg_server");
        bjsThread.setPriority(Thread.MAX_PRIORITY);
        bjsThread.start();

        return true;
    }

    @Override
    public synchronized boolean stop() {
        int i = 0;
        // wait up to 5 seconds for a pending start to finish
        while(i < 5000 && this.isStarting) {
            try {
                Thread.sleep(200);
                i += 200;
            } catch (InterruptedException e) {
            }
        }

        // Clearing the listener first stops the callbacks from forwarding frames and sensor data
        // before the native side is torn down.
        BlSdk.sdkListener = null;
        this.isStarting = false;
        isRunning = false;
        onDestroy();
        return true;
    }

}
