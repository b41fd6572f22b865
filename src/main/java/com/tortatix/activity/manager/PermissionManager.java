/*
 * Checks the record-audio permission and reports the result at once through PermissionUtil's
 * callback; the third list passed to the callback is always empty.
 */
package com.tortatix.activity.manager;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import com.wpsdk.permission.newapi.PermissionUtil;

import java.util.Collections;
import java.util.List;

/**
 * 录音权限：已授予时放在 grantedList 里回调，否则向系统申请，并放在 deniedList 里回调
 */
public class PermissionManager {
    private static final int REQUEST_CODE = 1001;

    private static class Holder {
        private static final PermissionManager INSTANCE = new PermissionManager();
    }

    public static PermissionManager getInstance() {
        return Holder.INSTANCE;
    }

    public void requestPermission(Activity activity, PermissionUtil.PermissionCallback callback) {
        List<String> permission = Collections.singletonList(Manifest.permission.RECORD_AUDIO);
        List<String> none = Collections.emptyList();
        if (activity.checkSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            callback.onPermissionResult(permission, none, none);
        } else {
            // The answer from the system dialog arrives later under REQUEST_CODE and does not
            // reach this callback, so this branch always reports the permission as denied; a later
            // call checks again.
            activity.requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_CODE);
            callback.onPermissionResult(none, permission, none);
        }
    }
}
