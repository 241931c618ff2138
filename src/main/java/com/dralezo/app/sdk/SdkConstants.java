/*
 * Integer codes shared by the SDK: chip (SoC) types that SdkLib stores on a device and switches on
 * to pick a driver, render modes that setViewMode toggles, and SMART_ product codes.
 * UNKNOWN_DEV_TYPE and SOC_UNKNOW are both 0, the default of an unset int field.
 */
package com.dralezo.app.sdk;

public class SdkConstants {
    //默认的设备类型
    public final static int UNKNOWN_DEV_TYPE = 0;
    //不确定是什么芯片
    public final static int SOC_UNKNOW = 0;
    //博联芯片
    public final static int SOC_BL_ORIGINAL = 1;
    //虹管芯片
    public final static int SOC_BL_HUGUA = 2;
    //beken vii系列芯片
    public final static int SOC_BEKEN_VII = 3;
    //beken lx系列芯片
    public final static int SOC_BEKEN_LX = 4;
    //gp嘉普达
    public final static int SOC_GOPLUS_LX = 5;

    //普通的视频渲染
    public final static int RENDER_NORMAL = 0;
    //循环缩放
    public final static int RENDER_CYCLE = 1;
    //旋转180
    public final static int RENDER_ROTATE = 2;
    //镜像
    public final static int RENDER_MIRROR = 3;

    //耳勺
    public final static int SMART_EAR_SCOOP = 2;
    //嘴巴牙刷
    public final static int SMART_TEETH_CLEAN = 4;
    //嘴巴
    public final static int SMART_MOUTH_MIRROR = 6;
    //黑头仪
    public final static int SMART_BLACKHEAD_METER = 3;
    //粉刺仪器
    public final static int SMART_SQUEEZE_BLAIN_INSTRUMENT = 5;
    /**
     * Unlike the other SMART_ codes, which fall in 2 to 6, this one is 10.
     */
    public static final int SMART_SEX = 10;
}
