package com.dralezo.app.sdk.libs.ota;

/**
 * ota监听
 */
public interface IOtaListener {
    /**
     * Codes passed to onFinish; keep them in step with the values listed in its doc.
     */
    int OTA_SUCCESS = 1;                            // ota成功
    int OTA_TIMEOUT = 2;                            // ota超时
    int OTA_FILE_SEND_ERR = 3;                      // ota文件传输失败

    /**
     * ota结束监听
     * @param result 1=成功，2=超时，3=文件传输失败
     */
    void onFinish(int result);

    /**
     * ota中
     *
     * @param process 进度
     */
    void onProgress(int process);

    /**
     * ota开始
     */
    void onStart();
}
