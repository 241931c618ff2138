package com.dralezo.app.sdk.ui;

import com.dralezo.app.sdk.soc.bean.DevRspMsg;

public interface  ISdkUiListener{
    /**
     * ui sdk执行连接断开！
     */
    void onDisconnected();

    void onVideoSize(int width, int height);

    /**
     * 消息回复
     * @param rsp
     */
    void onRevCmd(DevRspMsg rsp);

    /**
     * Reports the device type that the camera sends.
     */
    void onDeviceType(int devType);
}
