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
 * A runtime permission request, filled in by ScanActivity.requestStorage: permissions the declared
 * permissions to check, granted those granted, toRequest those still to ask for, undeclared the
 * undeclared groups, denied those the user denied. What is still missing is asked for on blankj's
 * transparent page.
 */
public class PermissionRequest {
    /**
     * The request being made, finished by the delegate when the user answers.
     */
    public static PermissionRequest request;

    public String[] groups;
    public CaptureHandler callback;
    public Set<String> permissions;
    public List<String> toRequest;
    public List<String> granted;
    public List<String> undeclared;
    public List<String> denied;

    public PermissionRequest(String[] groups) {
        this.groups = groups;
        request = this;
    }

    public static boolean isGranted(String permission) {
        return ContextCompat.checkSelfPermission(AppContext.getAppContext(), permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Ends the request: granted when nothing was denied or undeclared.
     */
    public void complete() {
        if (callback == null) {
            return;
        }
        if (denied.isEmpty() && undeclared.isEmpty()) {
            callback.onGranted();
        } else {
            callback.onDenied();
        }
    }

    /**
     * Runs on UtilsTransActivity: asks for the missing permissions and sorts the answers.
     */
    public static class PermissionDelegate extends UtilsTransActivity.TransActivityDelegate {
        public static final PermissionDelegate INSTANCE = new PermissionDelegate();

        @Override
        public void onCreated(UtilsTransActivity activity, Bundle savedInstanceState) {
            activity.requestPermissions(request.toRequest.toArray(new String[0]), 1);
        }

        @Override
        public void onRequestPermissionsResult(UtilsTransActivity activity, int requestCode, String[] permissions, int[] grantResults) {
            for (int idx = 0; idx < permissions.length; idx++) {
                boolean granted = grantResults[idx] == PackageManager.PERMISSION_GRANTED;
                (granted ? request.granted : request.denied).add(permissions[idx]);
            }
            activity.finish();
            request.complete();
        }
    }
}
