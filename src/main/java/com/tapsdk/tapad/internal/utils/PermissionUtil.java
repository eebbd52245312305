/*
 * Checks one permission against this process's pid and uid through the context. On API 23 and up
 * it asks the user for a list of permissions through the activity, with a fixed request code.
 */
package com.tapsdk.tapad.internal.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;

import java.util.List;

public final class PermissionUtil {

    /**
     * The activity's onRequestPermissionsResult receives this code for these requests.
     */
    private static final int REQUEST_CODE = 0x7ad;

    private PermissionUtil() {
    }

    public static boolean checkPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid())
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Asks the user through the activity; before Android 6 permissions are granted at install.
     */
    public static void requestPermissions(Activity activity, List<String> permissions) {
        if (Build.VERSION.SDK_INT >= 23) {
            activity.requestPermissions(permissions.toArray(new String[0]), REQUEST_CODE);
        }
    }
}
