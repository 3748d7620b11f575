/*
 * Abstract activity that turns a permission request result into one of two abstract callbacks:
 * granted only when every result is granted, denied otherwise, while request code 19 bypasses
 * both.
 */
package com.ut.eld;

import android.content.pm.PackageManager;

import androidx.annotation.NonNull;

import com.ut.eld.view.AbsActivity;

public abstract class AbsPermissionActivity extends AbsActivity {
    @Override
    public abstract void onPermissionsDenied(int requestCode);

    @Override
    public abstract void onPermissionsGranted(int requestCode);

    public abstract void onPermissionRationale(String[] permissions, int requestCode);

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {

        if (requestCode == 19) {
            return;
        }

        // PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so the sum is 0 only when every
        // entry is granted: [0, 0] grants, while [0, -1] sums to -1 and denies.
        int sumOfPermissionGrantResult = 0;
        for (int permissionResult : grantResults) {
            sumOfPermissionGrantResult += permissionResult;
        }

        // An empty array also sums to 0, so the length check sends it to denied.
        if (grantResults.length > 0 && sumOfPermissionGrantResult == PackageManager.PERMISSION_GRANTED) {
            onPermissionsGranted(requestCode);
        } else {
            onPermissionsDenied(requestCode);
        }
    }
}
