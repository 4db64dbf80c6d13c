/*
 * Runs one permission request. onCreate reads the permissions, the key of a callback held by
 * PermissionsUtil, the showTip flag and the tip texts, then asks the system. The result counts as
 * granted only if every permission was granted; otherwise denial is reported at once, or after the
 * settings dialog. Every reporting path ends in finishQuietly.
 */
package com.quadanix.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

/**
 * Invisible screen that asks for the permissions and hands the answer to the waiting callback.
 * When some are refused and showTip is set, it offers the app settings first.
 */
public class PermissionActivity extends Activity {

    private static final int REQUEST_CODE = 64;

    private String[] permissions;
    private PermissionCallback callback;
    private boolean showTip;
    private PermissionsUtil.TipInfo tip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        permissions = intent.getStringArrayExtra("permission");
        callback = PermissionsUtil.takeCallback(intent.getStringExtra("key"));
        showTip = intent.getBooleanExtra("showTip", false);
        tip = (PermissionsUtil.TipInfo) intent.getSerializableExtra("tip");
        // With no permissions or no callback there is nothing to ask or report to, so the screen
        // closes without asking.
        if (permissions == null || callback == null) {
            finish();
            return;
        }
        ActivityCompat.requestPermissions(this, permissions, REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_CODE) {
            return;
        }
        // An empty result, which the system gives when the request is interrupted, stays false and
        // so counts as denied.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            // Reports the list read from the intent, not the parameter of the same name.
            callback.onGranted(this.permissions);
            finishQuietly();
        } else if (showTip && tip != null) {
            showSettingsTip();
        } else {
            callback.onDenied(this.permissions);
            finishQuietly();
        }
    }

    private void showSettingsTip() {
        new AlertDialog.Builder(this)
                .setTitle(tip.title)
                .setMessage(tip.content)
                .setCancelable(false)
                .setNegativeButton(tip.cancel, (dialog, which) -> {
                    callback.onDenied(permissions);
                    finishQuietly();
                })
                .setPositiveButton(tip.ensure, (dialog, which) -> {
                    // Denial is still reported, since this screen gets no answer back from the
                    // settings screen.
                    PermissionsUtil.openAppSettings(this);
                    callback.onDenied(permissions);
                    finishQuietly();
                })
                .show();
    }

    private void finishQuietly() {
        finish();
        // Passing 0, 0 removes the closing animation, so the invisible screen leaves without a
        // visible transition.
        overridePendingTransition(0, 0);
    }
}
