/*
 * Shows the launcher layout until the SDK's Wi-Fi check passes, then hands over to ScanActivity.
 */
package com.renvonia.ikok.ui;

import android.content.Intent;

import com.dalterex.libs.comnutils.ui.VToast;
import com.dralezo.app.sdk.SdkLib;
import com.renvonia.ikok.R;

import app.core.common.ui.BaseActivity;

/**
 * 启动页：手机连上摄像头的 Wi-Fi 后打开预览页，否则提示用户连接
 */
public class LauncherActivity extends BaseActivity {

    @Override
    public void initViews() {
        setContentView(R.layout.launcher_activity);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The check runs on each resume, not only at creation, so it repeats whenever the page
        // returns; finish drops the launcher from the back stack.
        if (SdkLib.getInstance().initWhenWiFiConnected()) {
            startActivity(new Intent(this, ScanActivity.class));
            finish();
        } else {
            VToast.makeLong(R.string.join_camera_wifi);
        }
    }
}
