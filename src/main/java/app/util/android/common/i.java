package app.util.android.common;

import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.UtilsTransActivity;

import app.ui.events.CaptureHandler;
import core.app.context.AppContext;

import java.util.List;
import java.util.Set;

/**
 * A runtime permission request, filled in by ScanActivity.requestStorage: g the declared
 * permissions to check, i_2 those granted, h those still to ask for, j the undeclared groups, k
 * those the user denied. What is still missing is asked for on blankj's transparent page.
 */
public class i {
    /**
     * The request being made, finished by the delegate when the user answers.
     */
    public static i request;

    public String[] d_4;
    public CaptureHandler f_2;
    public Set<String> g;
    public List<String> h;
    public List<String> i_2;
    public List<String> j;
    public List<String> k;

    public i(String[] groups) {
        d_4 = groups;
        request = this;
    }

    public static boolean b(String permission) {
        return ContextCompat.checkSelfPermission(AppContext.getAppContext(), permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Ends the request: granted when nothing was denied or undeclared.
     */
    public void d() {
        if (f_2 == null) {
            return;
        }
        if (k.isEmpty() && j.isEmpty()) {
            f_2.onGranted();
        } else {
            f_2.onDenied();
        }
    }

    /**
     * Runs on UtilsTransActivity: asks for the missing permissions and sorts the answers.
     */
    public static class b_2 extends UtilsTransActivity.TransActivityDelegate {
        public static final b_2 b_4 = new b_2();

        @Override
        public void onCreated(UtilsTransActivity activity, Bundle savedInstanceState) {
            activity.requestPermissions(request.h.toArray(new String[0]), 1);
        }

        @Override
        public void onRequestPermissionsResult(UtilsTransActivity activity, int requestCode, String[] permissions, int[] grantResults) {
            for (int idx = 0; idx < permissions.length; idx++) {
                boolean granted = grantResults[idx] == PackageManager.PERMISSION_GRANTED;
                (granted ? request.i_2 : request.k).add(permissions[idx]);
            }
            activity.finish();
            request.d();
        }
    }
}
