/*
 * Runs a Wi-Fi camera session through a process-wide singleton. init prepares the thread pool, log
 * and OTA folders, preferences and phone info, and starts a background license check.
 * initWhenWiFiConnected identifies the device from the current SSID and gateway IP and picks a SoC
 * driver. start links a PreviewRender to the surface view and connects; stop tears the session
 * down. Calls need the order init, setSurfaceView, initWhenWiFiConnected, start. deviceListener
 * carries frames and messages back from the driver, and snapshot and onFrame hand frames over
 * through snapshotPending and lastFrame.
 */
package com.dralezo.app.sdk;

import app.base.support.util.io.store.PrefUtils;
import app.common.io.CloseUtils;
import app.common.utils.net.http.client.HttpRequest;
import app.task.pool.NamedRunnable;
import app.task.pool.ThreadPoolManager;
import app.sdk.core.impl.base.api.ApiService;
import app.sdk.core.impl.base.media.MediaEncoder;
import app.sdk.core.impl.base.ota.OtaTask;
import app.sdk.core.impl.base.sensor.AngleSensorBase;
import app.sdk.core.impl.base.sensor.DefaultAngleSensor;
import app.sdk.core.impl.info.DeviceRequest;
import app.sdk.core.impl.info.LicenseApi;
import app.sdk.core.impl.info.PhoneInfo;
import app.sdk.core.impl.license.ApiUrls;
import app.sdk.core.impl.license.LicenseResult;
import app.sdk.core.impl.soc.DeviceChecker;
import app.sdk.core.impl.soc.SdkDriver;
import app.sdk.core.impl.soc.SdkListener;
import app.sdk.angle.AngleSensor;
import app.sdk.tcp.DeviceAngleSensor;
import app.sdk.tcp.HgTcpServer;
import app.sdk.core.impl.soc.generic.GenericSdk;
import app.sdk.beken.BekenSdkAdapter;
import app.rtsp.player.RtspPlayer;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.view.SurfaceHolder;

import com.dralezo.app.sdk.libs.ota.IOtaListener;
import com.dralezo.app.sdk.libs.ota.OtaFile;
import com.dralezo.app.sdk.soc.bean.DevRspMsg;
import com.dralezo.app.sdk.soc.bean.Device;
import com.dralezo.app.sdk.ui.ISdkUiListener;
import com.dralezo.app.sdk.ui.MySurfaceView;
import com.dralezo.app.sdk.ui.PreviewRender;
import com.dralezo.app.sdk.utils.SystemUtils;
import com.dalterex.libs.comnutils.utils.FileUtils;
import com.dalterex.libs.comnutils.utils.StringUtils;
import com.dalterex.libs.comnutils.utils.VLog;
import com.dalterex.libs.comnutils.utils.VThreadUtil;
import com.fenterix.beauty.lib.jpeg.BlSdk;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.json.JSONObject;

public class SdkLib {
    private final static String TAG = "SdkLib";
    /**
     * Read into connTryCount when an instance is created and again by stop(), so a change here
     * takes effect only after the next stop().
     */
    public static int MAX_TRY_CONN_COUNT;
    public Context context;
    public boolean connected = false; // 是否连接了摄像头

    public int connTryCount = MAX_TRY_CONN_COUNT;
    public SdkDriver socSdk;
    public static boolean isDebug = true;
    public static boolean isJniDebug = true;
    /**
     * Static, so it is shared by every caller: initWhenWiFiConnected clears it and then sets it to
     * the driver's init result. start and startOTA refuse to run while it is false.
     */
    public static boolean inited;
    public Device device; //当前被选中的摄像头

    /**
     * Static and set by start(); stop() clears it, so callbacks after a stop reach no UI.
     */
    public static ISdkUiListener uiListener;
    public static IOtaListener otaListener;
    public OtaTask otaTask;

    public MediaEncoder mediaEncoder;

    public int videoWidth = 0;
    public int videoHeight = 0;

    /**
     * Handshake flag: snapshot() sets it and then polls, onFrame copies the next frame into
     * lastFrame and clears it.
     */
    public volatile boolean snapshotPending = false;

    /**
     * Owned by snapshot(), which recycles it after writing; stop() also recycles it.
     */
    public volatile Bitmap lastFrame;// rgb565
    public PreviewRender previewRender;

    public String appTmpPath;
    /**
     * Set for the duration of stop(), including its 800 ms pause; start() polls while it is true.
     */
    public boolean stopping = false;

    public MySurfaceView surfaceView;
    public DeviceChecker deviceChecker;
    public PhoneInfo phoneInfo;
    public ApiService apiService;


    public static SdkLib instance;
    /**
     * The outer test also takes the lock while inited is false, but the inner test creates an
     * object only when none exists, so later calls get the same instance.
     */
    public static SdkLib getInstance() {
        if (instance == null || !inited) {
            synchronized (SdkLib.class) {
                if (instance == null) {
                    instance = new SdkLib();
                }
            }
        }
        return instance;
    }


    /**
     * Must run before the other methods, because it sets context, phoneInfo, apiService and
     * mediaEncoder, which they use. The background check reads phoneInfo through getInstance(), so
     * init is meant to be called on the singleton.
     */
    public void init(Context context) {
        this.context = context;
        // 初始化线程池
        ThreadPoolManager.corePoolSize = 8;
        ThreadPoolManager.maxPoolSize = 32;
        ThreadPoolManager.keepAliveTime = 2;
        ThreadPoolManager.init();
        //初始化VLib
        if (StringUtils.isEmpty(VLog.FolderPath)) {
            // The logs, OTA and temp paths all sit under the parent of the external cache
            // directory, which is the app's external storage root.
            String logFolderPth = context.getExternalCacheDir().getParentFile().getAbsolutePath() + "/logs/";
            FileUtils.createIfNoExists(logFolderPth); // 初始化目录
            VLog.setLogLevel(Log.VERBOSE);
            VLog.updateStoragePath(logFolderPth);
        }

        String otaPath = context.getExternalCacheDir().getParentFile().getAbsolutePath() + "/ota/";
        FileUtils.createIfNoExists(otaPath); // 初始化目录

        //缓存路径
        this.appTmpPath = context.getExternalCacheDir().getParentFile().getAbsolutePath() + File.separator;

        //初始化存储系统
        String prefName = context.getPackageName() + "-sdk";
        // A store that is already set is kept, so a second init does not replace it.
        if (PrefUtils.sharedPreferences == null) {
            PrefUtils.sharedPreferences = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        }
        phoneInfo = new PhoneInfo();
        phoneInfo.appVersion = SystemUtils.getAppVersion(context);
        phoneInfo.imei = SystemUtils.getImei(context);
        phoneInfo.packageName = SystemUtils.getPackageName(context);
        apiService = new ApiService();
        deviceChecker = new DeviceChecker();
        VLog.v(TAG, "check start... ");
        // 后台校验应用授权，通过后逐个更新已保存设备的品牌、型号与授权状态
        ThreadPoolManager.submitTask(new NamedRunnable("check_runnable") {
            @Override
            public void execute() {
                LicenseApi licenseApi = apiService.licenseApi;
                String appUrl = ApiUrls.appUrl;
                HttpRequest request = new HttpRequest(appUrl, "POST");
                request.getConnection().setRequestProperty("Content-Type", "application/json");
                boolean ret;
                try {
                    PhoneInfo info = new PhoneInfo();
                    SystemUtils.getSystemInfo();
                    info.imei = SdkLib.getInstance().phoneInfo.imei;
                    info.appVersion = SdkLib.getInstance().phoneInfo.appVersion;
                    info.packageName = SdkLib.getInstance().phoneInfo.packageName;
                    String param = licenseApi.jsonConverter.toJson(info);
                    request.writeBody(param);
                    int code = request.getResponseCode();
                    String body = request.getResponseBody();
                    LicenseResult result = LicenseResult.parse(code, body);
                    VLog.v("LicenseNao",
                            String.format("url:%s|param:%s|rsp:%s|rbody:%s", appUrl, param, code, body));
                    // Passes only when the parsed result code is 0; any HTTP status is left to
                    // LicenseResult.parse.
                    ret = result.code == 0;
                } catch (Exception e) {
                    VLog.e("LicenseNao", e);
                    ret = false;
                }
                if (!ret) {
                    return;
                }

                List<Device> devices = Device.allDevFromSavedJson();
                // With no saved devices there is nothing to refresh.
                if (devices == null || devices.size() <= 0) {
                    return;
                }
                // Each device gets its own POST. brand and model replace the codes on the
                // in-memory device. isGranted counts as true when the field is absent, and the
                // device is saved again only when that flag changes.
                for (Device dev : devices) {
                    String deviceUrl = ApiUrls.deviceUrl;
                    HttpRequest devRequest = new HttpRequest(deviceUrl, "POST");
                    devRequest.getConnection().setRequestProperty("Content-Type", "application/json");
                    boolean checked = false;
                    try {
                        String param = licenseApi.jsonConverter.toJson(new DeviceRequest(dev));
                        devRequest.writeBody(param);
                        int code = devRequest.getResponseCode();
                        String body = devRequest.getResponseBody();
                        LicenseResult result = LicenseResult.parse(code, body);
                        VLog.v("LicenseNao",
                                String.format("url:%s|param:%s|rsp:%s|rbody:%s", deviceUrl, param, code, body));
                        if (result.code == 0) {
                            JSONObject data = (JSONObject) result.data;
                            String brand = data.optString("brand");
                            String model = data.optString("model");
                            boolean isGranted = data.optBoolean("isGranted", true);
                            if (dev.isGranted != isGranted) {
                                dev.isGranted = isGranted;
                                Device.toJsonAndSave(dev);
                            }
                            dev.modelCode = model;
                            dev.brandCode = brand;
                            checked = true;
                        }
                    } catch (Exception e) {
                        VLog.e("LicenseNao", e);
                    }
                    // The first device that fails its check stops the loop, so the devices after
                    // it keep their old values in this run.
                    if (!checked) {
                        break;
                    }
                }
            }
        });

        mediaEncoder = new MediaEncoder();
        // The anonymous listener overrides nothing, so the encoder keeps the interface's default
        // behaviour.
        mediaEncoder.listener = new MediaEncoder.EncoderListener() {
        };

        VLog.v(TAG, "init done. ");
    }

    /**
     * Returns true with no changes when the selected device's SSID equals the current Wi-Fi SSID.
     * Otherwise it rebuilds the device and the driver and returns whether the driver's init
     * succeeded.
     */
    public boolean initWhenWiFiConnected() {
        VLog.v(TAG, "initWhenWiFiConnected");

        String ssid = SystemUtils.getCurWiFi(context);
        if (device != null
                && !StringUtils.isEmpty(ssid)
                && ssid.equals(device.ssid)) {  // 已经选好了一个device且当前wifi就是它的ssid，不需要处理
            return true;
        }

        // Because device is cleared here, the lookup below runs on every path that reaches it, and
        // no earlier session's video size is carried over.
        device = null;
        inited = false;
        videoHeight = 0;
        videoWidth = 0;
        // 过滤掉非法的ssid
        if (!checkIsValidDevice()) {
            return false;
        }

        // 初始化当前连接设备基本信息
        if (device == null) { // 没选中device
            // A device saved earlier under this SSID keeps its stored socType, brand and grant
            // state.
            device = Device.fromSavedJson(ssid);
            if (device == null) { // 没保存过device信息，先解析一下ssid填充到device
                device = new Device();
                // Splits on "_": "ABC_X1_1234" gives brand ABC and model X1, "ABC_1234" gives only
                // brand ABC, and an SSID with no "_" leaves both empty. The full SSID serves as
                // both ssid and uuid.
                String[] split = (ssid == null ? "" : ssid).split("_");
                if (split.length >= 2) {
                    device.brandCode = split[0];
                    if (split.length >= 3) {
                        device.modelCode = split[1];
                    }
                }

                device.ssid = device.uuid = ssid;
            }
        }

        // 更新当前连接device的ip地址和当前应用ip地址
        device.ipaddr = SystemUtils.guessDeviceIP(context);
        device.appIp = SystemUtils.getIPAddress(context);

        // 没有品牌时根据ssid解析品牌和型号
        if (StringUtils.isEmpty(device.brandCode) && !StringUtils.isEmpty(device.ssid)) {
            String[] split = device.ssid.split("_");
            if (split.length == 3) {
                device.brandCode = split[0];
                device.modelCode = split[1];
            } else if (split.length == 2) {
                device.brandCode = split[0];
            } else {
                String[] dashSplit = device.ssid.split("-");
                if (dashSplit.length == 3) {
                    device.brandCode = dashSplit[0];
                    device.modelCode = dashSplit[1];
                } else if (dashSplit.length == 2) {
                    device.brandCode = dashSplit[0];
                }
            }
        }

        if (device.socType == SdkConstants.SOC_UNKNOW) {
            // 根据设备ip和ssid判断芯片类型
            int socType = SdkConstants.SOC_BEKEN_VII;
            if ("192.168.169.1".equals(device.ipaddr)) {
                socType = SdkConstants.SOC_BL_HUGUA;
            } else if ("192.168.29.1".equals(device.ipaddr) || "192.168.100.1".equals(device.ipaddr)) {
                socType = SdkConstants.SOC_GOPLUS_LX;
            } else if ("192.168.10.1".equals(device.ipaddr)) {
                socType = SdkConstants.SOC_BEKEN_LX;
            } else if (StringUtils.isEmpty(device.ssid)
                    || !device.ssid.contains("D100") && !device.ssid.contains("BK_")) {
                socType = SdkConstants.SOC_UNKNOW;
            }
            device.socType = socType;
            // An unrecognised device is neither kept nor saved, and inited stays false.
            if (device.socType == SdkConstants.SOC_UNKNOW) {
                device = null;
                videoHeight = 0;
                videoWidth = 0;
                return false;
            }

            // 保存device信息
            Device.toJsonAndSave(device);
        }

        int type = device.socType;
        VLog.v(TAG, "the soc type:" + type);
        // Detection above never yields SOC_BL_ORIGINAL, so that case applies only to a socType
        // already set on the device. Any value outside the listed codes falls back to GenericSdk.
        switch (type) {
            case SdkConstants.SOC_BL_ORIGINAL: {
                socSdk = new BlSdk();
            } break;
            case SdkConstants.SOC_BL_HUGUA: {
                socSdk = new HgTcpServer();
            } break;
            case SdkConstants.SOC_BEKEN_LX: {
                socSdk = new BekenSdkAdapter();
            } break;
            case SdkConstants.SOC_BEKEN_VII: {
                socSdk = new GenericSdk();
            } break;
            case SdkConstants.SOC_GOPLUS_LX: {
                socSdk = new RtspPlayer();
            } break;
            default: {
                socSdk = new GenericSdk();
            } break;
        }

        inited = socSdk.init(device);
        return inited;
    }

    /**
     * Uses the same rule as the type detection: true for one of the four known gateway IPs,
     * otherwise only when the SSID contains "D100" or "BK_".
     */
    public boolean checkIsValidDevice() {
        String ip = SystemUtils.guessDeviceIP(context);
        if (StringUtils.isEmpty(ip) || !"192.168.169.1".equals(ip) && !"192.168.29.1".equals(ip)
                && !"192.168.100.1".equals(ip) && !"192.168.10.1".equals(ip)) {
            // ip不是已知设备的地址时再看ssid
            String ssid = SystemUtils.getCurWiFi(context);
            if (StringUtils.isEmpty(ssid) || !ssid.contains("D100") && !ssid.contains("BK_")) {
                return false;
            }
        }
        return true;
    }

    public boolean start(ISdkUiListener listener) {
        synchronized (this) {
            VLog.v(TAG, "start... ");
            // inited is tested first, so device is not dereferenced when no driver was set up.
            if (!inited
                    || StringUtils.isEmpty(device.ipaddr)) {
                return false;
            }

            // isGranted comes from the saved device or from the background license check in init.
            if (!device.isGranted) {
                VLog.e(TAG, "the sdk is illegal for " + device.brandCode);
                return false;
            }

            while (stopping) {
                VThreadUtil.sleep(100L);
            }
            // 开启渲染线程
            this.previewRender = new PreviewRender("preview_render");
            this.previewRender.frameSource = frameSource(device);
            this.previewRender.frameSink = mediaEncoder;

            VLog.v("RenderThread", "setSurfaceView");
            SurfaceHolder holder = previewRender.surfaceHolder;
            if (holder != null) {
                holder.removeCallback(previewRender);
            }
            // Requires setSurfaceView() before each start, since stop() clears surfaceView and
            // getHolder() is called on it here.
            previewRender.surfaceView = surfaceView;
            previewRender.surfaceHolder = surfaceView.getHolder();
            previewRender.surfaceHolder.addCallback(previewRender);
            previewRender.start();

            // The UI listener and deviceListener are attached before socSdk.start, so frames and
            // messages that arrive during connect are delivered.
            uiListener = listener;

            // SDK设备端监听
            socSdk.setSdkListener(deviceListener);

            this.connected = socSdk.start(device.ipaddr);
            // On failure, stop() undoes the renderer, listener and driver setup, so the caller
            // does not need to call it.
            if (!this.connected) {
                stop();
            }

            VLog.v(TAG, "start done");
            return this.connected;
        }
    }

    /**
     * Only G-sensor devices get an angle sensor: DeviceAngleSensor on SOC_BL_HUGUA, AngleSensor on
     * SOC_BL_ORIGINAL. Every other case gets DefaultAngleSensor, so the result is never null.
     */
    private AngleSensorBase frameSource(Device device) {
        AngleSensorBase source = null;
        if (Device.isGSensor(device.devType)) {
            if (device.socType == SdkConstants.SOC_BL_HUGUA) {
                source = new DeviceAngleSensor(device);
            } else if (device.socType == SdkConstants.SOC_BL_ORIGINAL) {
                source = new AngleSensor(device);
            }
        }

        return source == null ? new DefaultAngleSensor(device) : source;
    }


    /**
     * Needs a driver from initWhenWiFiConnected, because socSdk is used without a null check.
     * Recording is stopped first, before the renderer, the cached frame and the driver are
     * released.
     */
    public synchronized boolean stop() {
        VLog.v(TAG, "stop...");
        stopping = true;
        this.stopRec();
        // 关闭渲染线程
        if (this.previewRender != null) {
            this.previewRender.isStopped = true;
            this.previewRender.interrupt();
            this.previewRender = null;
        }

        // A snapshot() still waiting for this frame will then see null and return false.
        if (lastFrame != null) {
            if (!lastFrame.isRecycled()) {
                lastFrame.recycle();
            }
            lastFrame = null;
        }

        this.surfaceView = null;
        // 停止视频连接
        uiListener = null;
        socSdk.stop();
        socSdk.setSdkListener(null);

        videoHeight = 0;
        videoWidth = 0;
        connected = false;
        connTryCount = MAX_TRY_CONN_COUNT;
        // The pause runs while the instance lock is held, so a start() made meanwhile waits until
        // stop returns.
        VThreadUtil.sleep(800L);
        stopping = false;
        return true;
    }

    /**
     * The server runs on the pool, and the method returns at once. The OTA task is started and
     * given one second, onStart is reported, and the driver is given the phone IP, the device IP
     * and the file. Progress and the end result arrive later as messages 102 and 101 in
     * deviceListener. An IOException cancels the task, stops the driver and reports
     * OTA_FILE_SEND_ERR.
     */
    public void startOTA(final OtaFile file, IOtaListener listener) {
        if (!inited) {
            VLog.v(TAG, "soc lib is not inited.");
            return;
        }

        otaTask = new OtaTask();
        otaTask.otaFile = file;
        // The task's list is cleared so it holds only this file.
        otaTask.files.clear();
        otaTask.files.add(otaTask.otaFile);
        SdkLib.otaListener = listener;
        ThreadPoolManager.submitTask(new NamedRunnable("ota_runnable") {
            @Override
            public void execute() {
                try {
                    otaTask.start();
                    VThreadUtil.sleep(1000L);
                    VLog.v(TAG, "server started...");
                    if (otaListener != null) {
                        otaListener.onStart();
                    }

                    socSdk.startOTAServer(SystemUtils.getIPAddress(context), device.ipaddr, file);
                } catch (IOException e) {
                    otaTask.cancel();
                    socSdk.stop();
                    VLog.e(TAG, e);
                    if (otaListener != null) {
                        otaListener.onFinish(IOtaListener.OTA_FILE_SEND_ERR);
                    }
                }
            }
        });
    }

    /**
     * Waits for onFrame to copy a frame and writes it as a JPEG at quality 100. A call made while
     * another is waiting returns true at once and writes nothing.
     */
    public boolean snapshot(String snapPath) {
        if (!this.connected) {
            VLog.w(TAG, "not connect to device");
            return false;
        }
        if (snapshotPending) {
            return true;
        }
        snapshotPending = true;
        // Polls every 50 ms, so 2000 allows at most 40 polls before giving up.
        int waitTimes = 2000; // 最长等待2s，等帧回调复制出当前帧
        while (waitTimes > 0 && snapshotPending) {
            VThreadUtil.sleep(50L);
            waitTimes -= 50;
        }
        // After a timeout the flag is cleared, so the next frame is not copied for no caller.
        if (snapshotPending || lastFrame == null) {
            snapshotPending = false; // 超时后允许下次拍照
            return false;
        }

        // The copy may have been recycled by a stop() that ran during the wait.
        boolean writable = !lastFrame.isRecycled();
        boolean ret = false;
        BufferedOutputStream bos = null;
        if (writable) {
            try {
                File file = new File(snapPath);
                bos = new BufferedOutputStream(new FileOutputStream(file));
                lastFrame.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                bos.flush();
                ret = true;
            } catch (Exception e) {
                VLog.e("ImgUtils", e);
            } finally {
                // The copy is recycled even when compressing fails, and lastFrame is cleared after
                // it, so each snapshot needs a fresh frame.
                lastFrame.recycle();
                CloseUtils.closeQuietly(bos);
            }
        }

        // 写入完成后清空缓存
        lastFrame = null;
        if (ret) {
            // The media scan broadcast makes the new file visible to gallery apps.
            Uri uri = Uri.fromFile(new File(snapPath));
            Intent i = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
            context.sendBroadcast(i);
        }

        return ret;
    }

    // 切换旋转、镜像或循环渲染，返回切换后的状态
    public boolean setViewMode(int mode) {
        // Returns false when no renderer is running. An unknown mode changes nothing and returns
        // true.
        boolean ret = true;
        if (previewRender == null) {
            return false;
        }

        if (mode == SdkConstants.RENDER_ROTATE) { // 旋转180
            ret = !previewRender.isRotated180;
            previewRender.isRotated180 = ret;
        } else if (mode == SdkConstants.RENDER_MIRROR) {
            // 镜像
            ret = !previewRender.isMirrored;
            previewRender.isMirrored = ret;
        } else if (mode == SdkConstants.RENDER_CYCLE) {
            previewRender.isCycleRender = !previewRender.isCycleRender;
            // The surface view is told too, so both sides agree on cycle rendering.
            previewRender.surfaceView.setEnableCycle(previewRender.isCycleRender);
            ret = previewRender.isCycleRender;
            // Turning cycle mode off resets the angle and drops the cached bitmap; onFrame sets a
            // new one on the next frame.
            if (!ret) {
                AngleSensorBase source = previewRender.frameSource;
                source.cycleAngle = 0.0F;
                source.bitmap = null;
            }
        }

        return ret;
    }

    public boolean sendCmd(int id, Object obj) {
        if (!this.connected) {
            VLog.w(TAG, "not connect to device");
            return false;
        }
        return socSdk.sendCmd(id, obj);
    }

    /**
     * The encoder takes videoWidth and videoHeight, which stay 0 until the first frame arrives.
     */
    public boolean startRec(String path) {
        if (!this.connected) {
            VLog.w(TAG, "not connect to device");
            return false;
        }

        MediaEncoder.EncoderConfig config = new MediaEncoder.EncoderConfig(context, path,
                videoWidth, videoHeight, 10000000, null);

        Log.d("MediaEncoderHandler", "startRecording");
        synchronized (mediaEncoder.readyLock) {
            // When the encoder is already running, the new config and path are not sent, and the
            // current recording state is returned.
            if (mediaEncoder.running) {
                Log.w("MediaEncoderHandler", "Encoder thread already running");
            } else {
                mediaEncoder.running = true;
                new Thread(mediaEncoder, "MediaEncoderHandler").start();
                // 等待编码线程就绪
                while (!mediaEncoder.ready) {
                    try {
                        mediaEncoder.readyLock.wait();
                    } catch (InterruptedException e) {
                    }
                }
                // The config is set on the encoder and also sent with message 0, which is posted
                // only once the encoder's handler is ready.
                mediaEncoder.config = config;
                mediaEncoder.handler.sendMessage(mediaEncoder.handler.obtainMessage(0, config));
            }
        }
        return mediaEncoder.isRecording();
    }

    /**
     * Does nothing when not recording, so stop() can call it in every case.
     */
    public void stopRec() {
        if (!mediaEncoder.isRecording()) {
            return;
        }
        // 通知编码线程停止录制
        mediaEncoder.handler.removeMessages(2);
        mediaEncoder.handler.removeMessages(6);
        mediaEncoder.handler.sendMessage(mediaEncoder.handler.obtainMessage(1));
        mediaEncoder.handler.sendMessage(mediaEncoder.handler.obtainMessage(5));
    }

    /**
     * The view is read only by the next start(); a renderer that is already running keeps its old
     * view.
     */
    public void setSurfaceView(MySurfaceView surfaceView) {
        // 更新surface view
        VLog.v(TAG, "set SurfaceView");
        this.surfaceView = surfaceView;
    }

    /**
     * Ignored when no renderer is running, and not kept for a later start.
     */
    public void setRotateAngle(float angle) {
        // 更新角度
        if (previewRender == null) {
            return;
        }
        previewRender.initAdjustAngle = angle;
    }

    // 变焦
    public void setZoomFactor(float factor) {
        if (previewRender == null) {
            return;
        }
        // A factor below 1 is dropped; for example, 0.5 is ignored and 2.0 becomes the target.
        if (factor >= 1.0f) {// 只接受不小于1的倍数
            previewRender.cycleScaleTarget = factor;
        }
    }

    /**
     * Sets the renderer's isPaused flag; ignored when no renderer is running.
     */
    public void setInBackground(boolean background) {
        if (previewRender == null) {
            return;
        }
        previewRender.isPaused = background;
    }

    /**
     * Set on the driver by start() and removed by stop(). All device messages and frames come
     * through here.
     */
    public SdkListener deviceListener = new SdkListener() {

        @Override
        public void onMessage(final DevRspMsg msg) {
            int msgId = msg.msgId;
            // 101: OTA结束, 102: OTA进度
            if (msgId == 101 || msgId == 102) {
                if (otaListener != null) {
                    if (msgId == 101) {
                        otaTask.cancel(); // 让升级服务close掉
                        socSdk.stop();
                        msg.intValue = Integer.valueOf(msg.content);
                        otaListener.onFinish(msg.intValue);
                    } else {
                        otaListener.onProgress(msg.intValue);
                    }
                }
            }
            // Every message, OTA ones included, is also passed on to the UI.
            if (uiListener != null) {
                uiListener.onRevCmd(msg);
            }
        }

        @Override
        public void onFrame(Bitmap frame, long timestamp) {
            // 第一次连接成功 获得视频宽高
            if (videoWidth <= 0) {
                videoWidth = frame.getWidth();
                videoHeight = frame.getHeight();
                if (uiListener != null) {
                    uiListener.onVideoSize(videoWidth, videoHeight);
                }
            }
            if (snapshotPending) {
                // 拍照时复制当前帧
                lastFrame = frame.copy(Bitmap.Config.RGB_565, false);
                if (lastFrame != null) {
                    snapshotPending = false;
                }
            }
            // The renderer gets the driver's own bitmap, not a copy, and the frame's timestamp.
            if (previewRender != null && previewRender.frameSource != null) {
                // 更新最新的帧数据
                previewRender.frameSource.bitmap = frame;
                previewRender.frameSource.lastUpdateTime = timestamp;
            }
        }
    };
}
