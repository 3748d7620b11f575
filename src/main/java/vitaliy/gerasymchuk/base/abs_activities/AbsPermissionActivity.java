/*
 * Adds runtime permission handling to the sensor-aware base activity. requestDynamicPermissions
 * checks the permissions and, if any is missing, hands the first one that needs a rationale to the
 * subclass, or else asks the system. It calls onPermissionsGranted at once when all are held or
 * the device is below Android 6.0. The system's reply arrives in onRequestPermissionsResult, which
 * routes it to the granted or denied hook with the same request code.
 */
package vitaliy.gerasymchuk.base.abs_activities;

import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.Arrays;

import vitaliy.gerasymchuk.base.shared.Logger;

@SuppressWarnings({"unused", "WeakerAccess"})
public abstract class AbsPermissionActivity extends AbsSensorsActivity {

    protected boolean hasPermission(@NonNull String permission) {
        return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
    }

    protected abstract void onPermissionRationale(String permission, int requestCode);

    protected abstract void onPermissionsDenied(int requestCode);

    protected abstract void onPermissionsGranted(int requestCode);

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so the sum is 0 only when every
        // result was granted. For [0, -1] the sum is -1 and the denied hook runs.
        int denied = 0;
        for (int r : grantResults) {
            denied += r;
        }
        // An empty result array counts as denied.
        if (grantResults.length > 0 && denied == PackageManager.PERMISSION_GRANTED) {
            onPermissionsGranted(requestCode);
            Logger.d(TAG, "[PERMISSIONS_RESULT] :: request code " + requestCode + " PERMISSION_GRANTED ");
        } else {
            Logger.d(TAG, "[PERMISSIONS_RESULT] :: request code " + requestCode + " PERMISSION_DENIED ");
            onPermissionsDenied(requestCode);
        }
    }

    protected void requestDynamicPermissions(String[] permissions, int requestCode) {
        Logger.d(TAG, "[REQUEST_PERMISSIONS] :: requesting  " + Arrays.toString(permissions));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int denied = 0;
            boolean rationale = false;
            String rationalePermission = "";
            // The sum follows the same 0/-1 rule as the result handler. The loop stops at the
            // first permission that needs a rationale, so permissions after it are not checked.
            for (String p : permissions) {
                rationalePermission = p;
                denied += ContextCompat.checkSelfPermission(this, p);
                rationale = ActivityCompat.shouldShowRequestPermissionRationale(this, p);
                Logger.d(TAG, "[REQUEST_PERMISSION] :: "
                        + p + " check " + denied
                        + " rationale " + rationale);
                if (rationale) {
                    break;
                }
            }
            if (denied != PackageManager.PERMISSION_GRANTED) {
                if (rationale) {
                    Logger.w(TAG, "[REQUEST_PERMISSION] :: show rationale for permission "
                            + rationalePermission);
                    onPermissionRationale(rationalePermission, requestCode);
                } else {
                    ActivityCompat.requestPermissions(this, permissions, requestCode);
                }
                // Returning here leaves the outcome to onRequestPermissionsResult or to the
                // rationale hook.
                return;
            }
        }
        onPermissionsGranted(requestCode);
    }

    protected void requestPermission(@NonNull String permission, int requestCode) {
        Logger.d(TAG, "[REQUEST_PERMISSION] :: requesting  " + permission);
        requestDynamicPermissions(new String[] {permission}, requestCode);
    }
}
