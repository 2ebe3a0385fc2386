/*
 * Reads this app's versionName from the package manager and compares dotted version strings
 * numerically, part by part. part() turns each piece into a number.
 */
package com.raltetec.globalcard.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class VersionUtils {

    /**
     * The versionName of the manifest, "" if it cannot be read.
     */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error("VersionUtils", "getVersionName", e);
            return "";
        }
    }

    /**
     * Compares two version names number by number ("1.10" is after "1.9", "1.0" equals "1"). A
     * part that is not a number counts as 0.
     */
    public static int compare(String a, String b) {
        // split takes a regex, so the dot is escaped. "" splits into one empty part, which part()
        // turns into 0, so "" compares equal to "0".
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            // An index past the end of the shorter array counts as 0. For "1.0" against "1", step
            // 1 compares 0 with 0, so the result is 0.
            int d = Integer.compare(part(x, i), part(y, i));
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private static int part(String[] parts, int i) {
        try {
            // trim lets " 2" read as 2. Any other text that is not an integer falls into the
            // catch.
            return i < parts.length ? Integer.parseInt(parts[i].trim()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
