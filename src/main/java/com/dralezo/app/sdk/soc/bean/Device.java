/*
 * Describes one device and saves it to preferences as JSON. toJsonAndSave writes the device under
 * its uuid plus "_tagstring" and adds the uuid to a comma-separated index stored under
 * ALL_DEV_VPARAMS_KEY. fromSavedJson reads one entry back by uuid, and allDevFromSavedJson walks
 * the index to rebuild each saved device. The JSON key names, such as "modeCode" and "fwversion",
 * must stay the same in the save and load methods, or saved entries stop loading their fields.
 */
package com.dralezo.app.sdk.soc.bean;

import app.base.support.util.io.store.PrefUtils;

import com.dralezo.app.sdk.SdkConstants;
import com.dalterex.libs.comnutils.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备
 *
 */
public class Device {
    /**
     * Preference key of the comma-separated uuid index that toJsonAndSave appends to and
     * allDevFromSavedJson reads.
     */
    public static final String ALL_DEV_VPARAMS_KEY = " ALL_DEVS_tagstring";
    public String brandCode;//品牌名
    public String modelCode = "unknown";//型号名
    public String uuid;// 唯一ID
    public String ssid;// wifi ssid
    public String ipaddr;// IP 地址
    public String appIp;// 手机端IP地址
    public String fwVer = "";//固件版本号
    public int devType = SdkConstants.UNKNOWN_DEV_TYPE;//设备类型，0为未初始化
    public int socType = SdkConstants.SOC_UNKNOW;//SOC类型
    public boolean isGranted = true;

    public boolean isTypeInited(){
        return devType!=SdkConstants.UNKNOWN_DEV_TYPE;
    }

    public  boolean isXiHeiTou(int tportSoc){
        return devType ==SdkConstants.SMART_BLACKHEAD_METER;
    }

    public  static  boolean isGSensor(int devType){
        return devType==SdkConstants.SMART_EAR_SCOOP||devType==SdkConstants.SMART_TEETH_CLEAN;
    }

    public boolean isSex(){
        return devType == SdkConstants.SMART_SEX;
    }
     /**
      * Returns the JSON string that was stored, or null if building the JSON throws; in that case
      * neither preference is written.
      */
     public static String toJsonAndSave(Device dev){
        JSONObject jo = new JSONObject();
        try {
            jo.put("brandCode", dev.brandCode);
            jo.put("modeCode", dev.modelCode);
            jo.put("fwversion", dev.fwVer);
            jo.put("uuid", dev.uuid);
            jo.put("ssid", dev.ssid);
            jo.put("devType", dev.devType);
            jo.put("ipaddr", dev.ipaddr);
            jo.put("socType", dev.socType);
            jo.put("isGranted", dev.isGranted);
            String s =  jo.toString();
            PrefUtils.putString(dev.uuid + "_tagstring", s);
            String allDevs = PrefUtils.getString(ALL_DEV_VPARAMS_KEY, "");
            // Commas around both the uuid and the index ensure a whole uuid is matched, not part
            // of another. Example: an empty index becomes ",abc"; on the next save ",abc,"
            // contains ",abc,", so nothing is appended again.
            if(StringUtils.isEmpty(allDevs)||(allDevs+",").contains(","+dev.uuid+",")==false){
                allDevs = allDevs+","+dev.uuid;
                PrefUtils.putString(ALL_DEV_VPARAMS_KEY, allDevs);
            }
            return s ;
        }  catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns null when nothing is stored for the uuid. Missing fields fall back to the opt
     * defaults, which is 0 for devType and socType; isGranted is the exception and defaults to
     * true.
     */
    public static Device fromSavedJson(String uuid){
        try {
            String str = PrefUtils.getString(uuid+"_tagstring","");
            if(!StringUtils.isEmpty(str)) {
                JSONObject jo = new JSONObject(str);
                Device d = new Device();
                d.brandCode = jo.optString("brandCode");
                d.modelCode = jo.optString("modeCode");
                d.fwVer = jo.optString("fwversion");
                d.uuid = jo.optString("uuid");
                d.ssid = jo.optString("ssid");
                d.devType = jo.optInt("devType");
                d.socType = jo.optInt("socType");
                d.ipaddr =jo.optString("ipaddr");
                d.isGranted=jo.optBoolean("isGranted", true );
                return d;
            }else{
                return null;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
    public static List<Device> allDevFromSavedJson() {
        String allDevs = PrefUtils.getString(ALL_DEV_VPARAMS_KEY, "");
        if(!StringUtils.isEmpty(allDevs)){
            // The index starts with a comma, so split gives an empty first token, which the loop
            // skips.
            String[] split = allDevs.split(",");
            if(split.length>0){
                ArrayList<Device> l = new ArrayList<Device>();
                for (String devuuid : split) {
                    if(!StringUtils.isEmpty(devuuid)){
                         Device dev = fromSavedJson(devuuid);
                        if(dev!=null){
                            l.add(dev);
                        }
                    }
                }
                // Uuids whose entry no longer loads are dropped, and null is returned instead of
                // an empty list when no device was rebuilt.
                if(l.size()>0){
                    return l;
                }
            }
        }
        return null;
    }
}
