/*
 * Holds one device reply: the command id it answers, a message id, and an int or string result.
 */
package com.dralezo.app.sdk.soc.bean;

public class DevRspMsg {
    public DevRspMsg(){

    }
    public DevRspMsg(int cmdId){
        this.cmdId = cmdId;
    }

    public int msgId;//消息ID
    public int intValue = -1;//返回的int型值
    public String strValue;//返回的string型值
    public String content;

    public int cmdId;//cmdid

}
