/*
 * Returns true only when every listed permission is granted, stopping at the first one denied. An
 * empty list returns true.
 */
package com.raltetec.globalcard.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class PermissionUtils {

    public static boolean hasPermissions(Context context, String... permissions) {
        boolean granted = true;
        for (String permission : permissions) {
            if (android.support.v4.content.ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                granted = false;
                break;
            }
        }
        return granted;
    }

}
