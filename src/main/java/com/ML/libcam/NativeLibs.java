/*
 * Wraps a native camera library. The constructor loads the shared library at most once per
 * process, then asks it for a camera handle that the static native methods take as their argument.
 * Load and creation failures are only logged, so cameraHandle can stay 0.
 */
package com.ML.libcam;

import com.dalterex.libs.comnutils.utils.VLog;

/**
 * 可用于封装库接口
 */
public class NativeLibs {
    /**
     * Set only after a successful load, so a failed load is tried again by the next constructor
     * call.
     */
    public static volatile boolean libLoaded = false;

    public long cameraHandle;

    public NativeLibs() {
        try {
            synchronized (NativeLibs.class){
                if (!libLoaded){
                    try {
                        System.loadLibrary("MLCameraLibs");
                        libLoaded = true;
                    } catch (Throwable e) {
                        VLog.e("NativeLibs", e.getMessage());
                    }
                }
            }
            // Runs even when loading failed; the resulting error is caught and logged below.
            cameraHandle = libMLCreateCamera();
        } catch (Throwable e) {
            VLog.e("NativeLibs", e.getMessage());
        }
    }

    /** 创建句柄，返回句柄指针 */
    public static native long libMLCreateCamera();

    /** 销毁句柄 */
    public static native void libMLDestroyCamera(long camHandle);

    /**
     * 启动摄像头预览
     *
     * @return 是否启动成功
     */
    public static native boolean libMLStartPreview(long camHandle);

    public static native float libMLGetFrameDegree(long camHandle);

    /**
     * 停止摄像头预览
     */
    public static native void libMLStopPreview(long camHandle);

    /**
     * @return 摄像头画面帧数据
     */
    public static native byte[] libMLGetFrameBuffer(long camHandle);

    public static native int[] libMLCmdGetRemoteBattery2();

}
