/*
 * Shows a live view from a connected device through the SdkLib singleton and lets the user zoom,
 * go back, or start a picture or video capture. initViews inflates and checks the layout, wires
 * the four buttons to one click listener, hands the surface to the SDK and starts it. While the
 * screen is resumed, WifiCheckTask polls the network and posts message codes to ActivityHandler,
 * which finishes the screen on code 242. The picture and video buttons go through requestStorage,
 * which sorts the storage permissions into declared, granted and still-to-request, with a
 * CaptureHandler as the request's callback. onResume, onStop and onDestroy switch the SDK between
 * foreground and background, cancel the posted tasks, and stop the SDK.
 */
package com.renvonia.ikok.ui;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.UtilsTransActivity;
import com.gyf.immersionbar.ImmersionBar;
import com.dralezo.app.sdk.SdkConstants;
import com.dralezo.app.sdk.SdkLib;
import com.dralezo.app.sdk.ui.MySurfaceView;
import com.dralezo.app.sdk.utils.SystemUtils;
import com.umeng.analytics.MobclickAgent;
import com.dalterex.libs.comnutils.utils.StringUtils;
import com.dalterex.libs.comnutils.utils.VLog;
import com.renvonia.ikok.R;

import app.core.common.databinding.ScanActivityBinding;
import app.core.common.ui.BaseActivity;
import app.ui.events.CaptureHandler;
import app.ui.events.NoOpSdkUiListener;
import core.app.context.AppContext;

import app.util.android.common.PermissionGroups;
import app.util.android.common.PermissionRequest;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

/**
 * 扫描页
 */
public class ScanActivity extends BaseActivity {

    public static final int defaultValue = 0;
    public MySurfaceView surfaceView;
    public SurfaceHolder surfaceHolder;
    /**
     * Filled from the surface's measured size on its first layout change; 0 until then.
     */
    public int surfaceHeight = 0;
    public int surfaceWidth = 0;
    /**
     * Read in onStop to decide whether stopRec is called; onStop resets it to false.
     */
    public boolean recording = false;
    /**
     * Counter advanced once per run of timerRunnable and shown on the video button as hh:mm:ss.
     */
    public long elapsedSeconds = 0L;
    /**
     * 90% of the surface width, passed to the surface view as its circle size; a width of 1080
     * gives 972.
     */
    public int cycleSize;
    public ScanActivityBinding binding;
    public WifiCheckTask wifiCheckTask;
    /**
     * Created in initViews; the lifecycle methods below use it, and onDestroy sets it to null
     * after removing the wifi task.
     */
    public ActivityHandler handler;

    /**
     * 单击事件的监听
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Views are compared by identity with the binding's views, so only the four views
            // wired in initViews lead to an action.
            if (view == binding.scaleTv) {
                MobclickAgent.onEvent(ScanActivity.this, "ZOOM");
                // Circle mode and a 1.5x zoom factor are applied on every click, whatever
                // setViewMode returns. Only the surface size and the icon depend on the result.
                boolean scale = SdkLib.getInstance().setViewMode(SdkConstants.RENDER_CYCLE);
                SdkLib.getInstance().setZoomFactor(1.5f);

                Drawable drawable;
                if (!scale) {
                    // The two branches differ only by one pixel of fixed height and by which icon
                    // is shown above the text.
                    surfaceHolder.setFixedSize(surfaceWidth, surfaceHeight);
                    drawable = ContextCompat.getDrawable(ScanActivity.this, R.drawable.ic_scale);
                } else {
                    surfaceHolder.setFixedSize(surfaceWidth, surfaceHeight - 1);
                    drawable = ContextCompat.getDrawable(ScanActivity.this, R.drawable.ic_magnify);
                }
                // setCompoundDrawables draws nothing without bounds, so the icon's minimum size is
                // set first.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                binding.scaleTv.setCompoundDrawables(null, drawable, null, null);
            } else if (view == binding.topTitleView) {
                ScanActivity.this.finish();
            } else if (view == binding.pictureTv) {
                // false asks for a picture and true for a video; the flag is passed on to
                // CaptureHandler.
                requestStorage(ScanActivity.this, false);
            } else if (view == binding.videoTv) {
                requestStorage(ScanActivity.this, true);
            }
        }
    };


    /**
     * 初始化View
     */
    @Override
    public void initViews() {
        // The layout is inflated without a parent and each required child is looked up in turn;
        // missingId always holds the id being checked, so the exception at the end names the first
        // view that is absent.
        View root = getLayoutInflater().inflate(R.layout.scan_activity, null, false);
        int missingId = R.id.pictureTv;
        TextView pictureTv = root.findViewById(R.id.pictureTv);
        if (pictureTv != null) {
            missingId = R.id.scaleTv;
            TextView scaleTv = root.findViewById(R.id.scaleTv);
            if (scaleTv != null) {
                missingId = R.id.surfaceView;
                MySurfaceView surface = root.findViewById(R.id.surfaceView);
                if (surface != null) {
                    missingId = R.id.topTitleView;
                    LinearLayout topTitleView = root.findViewById(R.id.topTitleView);
                    if (topTitleView != null) {
                        missingId = R.id.videoTv;
                        TextView videoTv = root.findViewById(R.id.videoTv);
                        if (videoTv != null) {
                            // The cast requires the layout's top element to be a ConstraintLayout.
                            ConstraintLayout rootLayout = (ConstraintLayout) root;
                            binding = new ScanActivityBinding(rootLayout, pictureTv, scaleTv, surface, topTitleView, videoTv);
                            setContentView(rootLayout);
                            MobclickAgent.onPageStart("PHOTO_PAGE");
                            ImmersionBar.with(this)
                                    .statusBarColor("#000000")
                                    .autoDarkModeEnable(true)
                                    .init();

                            // The task and the handler are created here because onResume, onStop
                            // and onDestroy use both without null checks.
                            wifiCheckTask = new WifiCheckTask();
                            handler = new ActivityHandler(this);

                            binding.scaleTv.setOnClickListener(clickListener);
                            binding.topTitleView.setOnClickListener(clickListener);
                            binding.pictureTv.setOnClickListener(clickListener);
                            binding.videoTv.setOnClickListener(clickListener);

                            binding.surfaceView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                                @Override
                                public void onLayoutChange(View v, int left, int top, int right,
                                                           int bottom, int oldLeft, int oldTop,
                                                           int oldRight, int oldBottom) {
                                    // The listener removes itself at once, so the sizes come only
                                    // from the first layout pass.
                                    binding.surfaceView.removeOnLayoutChangeListener(this);
                                    surfaceWidth = binding.surfaceView.getMeasuredWidth();
                                    surfaceHeight = binding.surfaceView.getMeasuredHeight();
                                    cycleSize = (int) (surfaceWidth * 0.9);
                                    // surfaceView is assigned further down; this runs later,
                                    // during layout, when the field is already set.
                                    surfaceView.setCycleSize(cycleSize);
                                }
                            });

                            surfaceView = binding.surfaceView;
                            surfaceHolder = surfaceView.getHolder();

                            // The surface is given to the SDK before start is called, and the
                            // rotation is set to 0 after it.
                            SdkLib.getInstance().setSurfaceView(surfaceView);
                            SdkLib.getInstance().start(new NoOpSdkUiListener(this));
                            SdkLib.getInstance().setRotateAngle(0);
                            return;
                        }
                    }
                }
            }
        }
        // Reached only when one lookup returned null; getResourceName turns the id into its
        // resource name for the message.
        throw new NullPointerException("Missing required view with ID: ".concat(root.getResources().getResourceName(missingId)));
    }


    @Override
    public void onDestroy() {
        // The pending wifi check is removed before the handler reference is dropped, and then the
        // SDK is stopped.
        handler.removeCallbacks(wifiCheckTask);
        handler = null;
        SdkLib.getInstance().stop();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        SdkLib.getInstance().setInBackground(false);
        // The first check runs one second after resume; after that the task reschedules itself.
        handler.postDelayed(wifiCheckTask, 1000L);
        super.onResume();
        SystemUtils.keepScreenOn(this);
    }

    @Override
    public void onStop() {
        MobclickAgent.onPageEnd("PHOTO_PAGE");
        SdkLib.getInstance().setInBackground(true);
        onBackPressed();
        // stopRec is called on the SDK only when a recording was flagged.
        if (recording) {
            SdkLib.getInstance().stopRec();
        }
        recording = false;
        //移除wifi检测任务
        handler.removeCallbacks(wifiCheckTask);
        //移除录制计时任务
        handler.removeCallbacks(timerRunnable);
        super.onStop();
    }

    /**
     * 定时检测是否连接到设备的 wifi
     */
    public class WifiCheckTask implements Runnable {
        @Override
        public void run() {
            try {
                // When the address contains the prefix, 241 is sent without looking at the network
                // name.
                String ssid = SystemUtils.getIPAddress(ScanActivity.this);
                VLog.d("ScanActivity", "MainHandler>>>SSID>>>" + ssid);
                if (!StringUtils.isEmpty(ssid) && ssid.contains("192.168.169.")) {
                    handler.sendEmptyMessage(241);
                } else {
                    String wifiName = SystemUtils.getCurWiFi(ScanActivity.this);
                    VLog.d("ScanActivity", "MainHandler>>>getCurWiFi>>>" + wifiName);
                    // 242 is sent when the network name is empty or contains neither marker;
                    // otherwise 241 is sent.
                    if (StringUtils.isEmpty(wifiName) || (!wifiName.contains("D100") && !wifiName.contains("BK_")))
                        handler.sendEmptyMessage(242);
                    else handler.sendEmptyMessage(241);
                }
                // The task reposts itself every four seconds, also after an error above.
                handler.postDelayed(wifiCheckTask, 4000L);
            } catch (Exception e) {
                VLog.e("ScanActivity", e);
                handler.postDelayed(wifiCheckTask, 4000L);
            }
        }
    }


    /**
     * Holds the activity through a weak reference, so pending messages do not keep the activity
     * reachable.
     */
    public static class ActivityHandler extends Handler {
        public final WeakReference<ScanActivity> activityRef;

        public ActivityHandler(ScanActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what; //获取该Message的标识字段
            ScanActivity activity = activityRef.get();

            // Only code 242 has an effect here; any other code, including 241, falls through.
            if (what == 242) {
                //wifi未连接
                activity.finish();
            }
        }
    }

    /**
     * 申请存储权限，通过后拍照或录像
     */
    public static void requestStorage(ScanActivity context, boolean video) {
        // The request carries the single group name STORAGE; the switch below maps group names to
        // permission arrays.
        String[] permissions = {"STORAGE"};
        PermissionRequest request = new PermissionRequest(permissions);
        request.callback = new CaptureHandler(context, video);
        if (permissions.length <= 0) {
            Log.w("PermissionUtils", "No permissions to request.");
        } else {
            // The lists are new on each call, so nothing carries over from an earlier click.
            request.permissions = new LinkedHashSet<>();
            request.toRequest = new ArrayList<>();
            request.granted = new ArrayList<>();
            request.undeclared = new ArrayList<>();
            request.denied = new ArrayList<>();
            // declared gathers permissions that are both in a group and in the manifest;
            // undeclared gathers group names with none listed.
            List<String> declared = new ArrayList<>();
            List<String> undeclared = new ArrayList<>();
            String packageName = AppContext.getAppContext().getPackageName();
            PackageManager packageManager = AppContext.getAppContext().getPackageManager();
            List<String> requested;
            try {
                // GET_PERMISSIONS makes requestedPermissions filled from the manifest. If that is
                // null or the package lookup fails, every group is treated as undeclared.
                String[] requestedPermissions = packageManager.getPackageInfo(packageName,
                        PackageManager.GET_PERMISSIONS).requestedPermissions;
                requested = requestedPermissions == null ? Collections.<String>emptyList() : Arrays.asList(requestedPermissions);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                requested = Collections.emptyList();
            }
            // Each group in request.groups is expanded to its permissions, and any unknown name is
            // used as a single permission. If a group maps to two permissions and only one is in
            // the manifest, that one goes to declared and the group counts as found.
            for (String group : request.groups) {
                String[] groupPermissions;
                if (group == null) {
                    groupPermissions = new String[0];
                } else {
                    switch (group) {
                        case "LOCATION":
                            groupPermissions = PermissionGroups.LOCATION;
                            break;
                        case "SENSORS":
                            groupPermissions = PermissionGroups.SENSORS;
                            break;
                        case "STORAGE":
                            groupPermissions = PermissionGroups.STORAGE;
                            break;
                        case "SMS":
                            groupPermissions = PermissionGroups.SMS;
                            break;
                        case "PHONE":
                            // PHONE uses a different array below Android O (API 26).
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                                groupPermissions = PermissionGroups.PHONE_BELOW_O;
                                break;
                            }
                            groupPermissions = PermissionGroups.PHONE;
                            break;
                        case "ACTIVITY_RECOGNITION":
                            groupPermissions = PermissionGroups.ACTIVITY_RECOGNITION;
                            break;
                        case "CONTACTS":
                            groupPermissions = PermissionGroups.CONTACTS;
                            break;
                        case "CALENDAR":
                            groupPermissions = PermissionGroups.CALENDAR;
                            break;
                        case "MICROPHONE":
                            groupPermissions = PermissionGroups.MICROPHONE;
                            break;
                        case "CAMERA":
                            groupPermissions = PermissionGroups.CAMERA;
                            break;
                        default:
                            groupPermissions = new String[]{group};
                            break;
                    }
                }
                // found becomes true as soon as one permission of the group is declared; a group
                // with none is logged and listed as undeclared.
                boolean found = false;
                for (String permission : groupPermissions) {
                    if (requested.contains(permission)) {
                        declared.add(permission);
                        found = true;
                    }
                }
                if (!found) {
                    undeclared.add(group);
                    Log.e("PermissionUtils", "U should add the permission of " + group + " in manifest.");
                }
            }
            // request.permissions is a LinkedHashSet, so a permission reached through two groups
            // is kept once, in first-seen order.
            request.permissions.addAll(declared);
            request.undeclared.addAll(undeclared);
            // Below API 23 there are no runtime permissions, so every declared permission goes
            // straight to granted.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                request.granted.addAll(request.permissions);
            } else {
                // Permissions for which isGranted returns true go to granted; the rest go to
                // toRequest and still need to be requested.
                for (String permission : request.permissions) {
                    (PermissionRequest.isGranted(permission) ? request.granted : request.toRequest).add(permission);
                }
                if (!request.toRequest.isEmpty()) {
                    // 仍有未授予的权限，交给透明页面发起申请
                    Intent intent = new Intent(AppContext.getAppContext(), UtilsTransActivity.class);
                    // The transparent activity receives the shared PermissionDelegate instance and
                    // TYPE 1 as extras.
                    intent.putExtra("extra_delegate", PermissionRequest.PermissionDelegate.INSTANCE);
                    intent.putExtra("TYPE", 1);
                    // FLAG_ACTIVITY_NEW_TASK is needed because the start uses the application
                    // context rather than this activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    AppContext.getAppContext().startActivity(intent);
                    // complete() is not called on this path.
                    return;
                }
            }
            // Runs when nothing is left to request, including every call below API 23.
            request.complete();
        }
    }


    /**
     * Adds one second per run and reposts itself every second, so it stops only through
     * removeCallbacks, as onStop does.
     */
    public Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            elapsedSeconds++;
            // For 3725 seconds this gives 3725/3600 = 1 hour, (3725%3600)/60 = 2 minutes and
            // 3725%60 = 5 seconds, shown as 01:02:05. Hours are not capped, so past 99 the hour
            // field takes three digits.
            int elapsedHours = (int) (elapsedSeconds / 3600);
            int elapsedMinutes = (int) ((elapsedSeconds % 3600) / 60);
            int seconds = (int) (elapsedSeconds % 60);
            String timeText = String.format("%02d:%02d:%02d", elapsedHours, elapsedMinutes, seconds);
            binding.videoTv.setText(timeText);
            handler.postDelayed(this, 1000L);
        }
    };
}
