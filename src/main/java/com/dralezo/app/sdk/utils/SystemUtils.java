/*
 * Reads device and app facts for the SDK: the Wi-Fi SSID and IP through WifiManager, the app's
 * version and package name, the brand and OS release, plus a persistent client id. getImei keeps
 * that id both in preferences and in a file under SdkLib's temp path, restoring each copy from the
 * other. When neither copy exists it falls back to ANDROID_ID and then to a generated value. The
 * other helpers are independent: keeping the screen on, checking for the main thread and asking
 * the media scanner to index a file.
 */
package com.dralezo.app.sdk.utils;

import app.base.support.util.io.store.PrefUtils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.text.format.Formatter;
import android.view.WindowManager;

import com.dralezo.app.sdk.SdkLib;
import com.dalterex.libs.comnutils.utils.FileUtils;
import com.dalterex.libs.comnutils.utils.StringUtils;
import com.dalterex.libs.comnutils.utils.VLog;

import java.io.File;
import java.util.Random;

public class SystemUtils {
    public static final String TAG = "SystemUtils";

    public static final String IMEI_SAVE_FILE = ".clientsn";

    public static String getCurWiFi(Context context) {
        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo curWiFiInfo = wm.getConnectionInfo();
        if (curWiFiInfo != null && !StringUtils.isEmpty(curWiFiInfo.getSSID())) {
            return StringUtils.removeDoubleQue(curWiFiInfo.getSSID());   //ssid前后可能各有一个双引号，去掉即可。
        } else {
            return null;
        }
    }

    public static String getIPAddress(Context context) {
        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo curWiFiInfo = wm.getConnectionInfo();
        if (curWiFiInfo != null) {
            // Formatter.formatIpAddress turns the int from WifiInfo into dotted text such as
            // 192.168.1.23.
            String ipAddr = Formatter.formatIpAddress(curWiFiInfo.getIpAddress());
            if (!StringUtils.isEmpty(ipAddr)) {
                return ipAddr;
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    public static String getAppIpWhenConnectDevice(Context context) {
        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo curWiFiInfo = wm.getConnectionInfo();
        if (curWiFiInfo != null) {
            // Unlike getIPAddress, the formatted text is returned without the emptiness check.
            return Formatter.formatIpAddress(curWiFiInfo.getIpAddress());
        } else {
            return null;
        }
    }

    public static String guessDeviceIP(Context context) {
        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo curWiFiInfo = wm.getConnectionInfo();
        if (curWiFiInfo != null) {
            String ipAddr = Formatter.formatIpAddress(curWiFiInfo.getIpAddress());
            if (!StringUtils.isEmpty(ipAddr)) {
                int index = ipAddr.lastIndexOf('.');
                String tmpAddr = ipAddr.substring(0, index);
                tmpAddr += ".1";
                return tmpAddr;
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    public static String getAppVersion(Context context) {
        try {
            String pn = context.getPackageName();
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(pn, 0);
            return pinfo.versionName;
        } catch (Exception e) {
            // Any lookup failure is logged and turned into null, so callers must handle a null
            // version.
            VLog.e(TAG, "init sdk error, please check app right.", e);
            return null;
        }
    }

    public static String getSystemInfo() {
        return Build.BRAND + " " + Build.VERSION.RELEASE;
    }

    public synchronized static String getImei(Context context) {
        String imeiSaveFile = SdkLib.getInstance().appTmpPath + IMEI_SAVE_FILE;
        // Preferences are checked first; an id found there is only written to the file again when
        // the file is missing or empty.
        String imei = PrefUtils.getString("my_android_id_tagstring", "");
        if (StringUtils.isEmpty(imei)) {
            // A file copy found while preferences are empty is written back to preferences and
            // returned without touching the file.
            imei = FileUtils.getFileContent(imeiSaveFile);
            if (!StringUtils.isEmpty(imei)) {
                PrefUtils.putString("my_android_id_tagstring", imei);
                return imei;
            }
            if (StringUtils.isEmpty(imei)) {
                try {
                    // ANDROID_ID is the next source; a failure here is only logged and falls
                    // through to the generated id.
                    imei = Settings.Secure.getString(context.getContentResolver(),
                            Settings.Secure.ANDROID_ID);
                } catch (Exception e) {
                    VLog.w(TAG, "Settings.Secure getDeviceId() failed.");
                }
            }
            if (StringUtils.isEmpty(imei)) {     //还是没有，用时间戳加随机数生成
                Random rand = new Random();
                // Generated ids are the current milliseconds followed by a four-digit number from
                // 1000 to 9999, e.g. the timestamp digits then 4821.
                int num = rand.nextInt(9000) + 1000;
                imei = System.currentTimeMillis() + String.valueOf(num);
                VLog.v(TAG, "make new imei = " + imei);
            }
            PrefUtils.putString("my_android_id_tagstring", imei);
        } else {
            final File localFile = new File(imeiSaveFile);
            if (localFile.exists() && localFile.length() != 0) {
                //文件已存在，无须再写入
                return imei;
            }
        }
        // Reached for an id taken from ANDROID_ID or generated, and for a preference id whose file
        // is absent or empty, so both stores end up holding the same value.
        FileUtils.saveToFile(imei, imeiSaveFile);
        return imei;
    }

    public static void keepScreenOn(Activity act) {
        act.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public static boolean isInMainThread() {
        // Compares the calling thread's looper with the main one; a thread without a looper gets
        // null and so false.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            return true;
        }
        return false;
    }

    /**
     * 包名
     */
    public static String getPackageName(Context context) {
        try {
            String pkName = context.getPackageName();
            // The name is read back from the PackageInfo of the current package; on failure the
            // stack trace is printed and null is returned.
            return context.getPackageManager().getPackageInfo(
                    pkName, 0).packageName;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 扫描文件
     *
     * @param path: 路径
     */
    public static void scanFileByPath(Context context, String path) {
        try {
            File file = new File(path);
            Uri uri = Uri.fromFile(file);
            // Broadcasts ACTION_MEDIA_SCANNER_SCAN_FILE with a file URI so the media scanner
            // indexes the path; exceptions are logged, not thrown.
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
            context.sendBroadcast(intent);

        } catch (Exception e) {
            VLog.e("VImageDao.scanFileByPath", e);
        }
    }
}
