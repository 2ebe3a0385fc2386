/*
 * Decides whether some other app's process holds the foreground while the screen is on. The
 * package manager supplies the launcher packages and the activity manager the running processes,
 * and both are read fresh on every call. Nothing is cached or shared between calls.
 */
package com.raltetec.globalcard.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.PowerManager;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Tells whether another app has come in front of this one (an overlay or a look-alike screen).
 */
public class HijackDetector {

    /**
     * True when the screen is on, no process of this app is in the foreground, and the process in
     * the foreground is not a home screen.
     */
    public static boolean isHijacked(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // A screen that is off counts as no hijack, and every lookup below is skipped.
        if (!pm.isInteractive()) {
            return false;
        }
        // Every package that answers the MAIN/HOME intent is a launcher. A launcher in front means
        // the user went home, which is not counted.
        Set<String> homes = new HashSet<>();
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        for (ResolveInfo info : context.getPackageManager().queryIntentActivities(home, 0)) {
            homes.add(info.activityInfo.packageName);
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        // A null process list gives false, the same as finding nothing.
        if (processes == null) {
            return false;
        }
        boolean otherInFront = false;
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                continue;
            }
            // One own or launcher process in the foreground ends the scan with false, whatever
            // foreground processes came before it. startsWith also matches this app's extra
            // processes, named "<package>:name". Launchers match only where the process name
            // equals the package name.
            if (process.processName.startsWith(context.getPackageName()) || homes.contains(process.processName)) {
                return false;
            }
            otherInFront = true;
        }
        // True only when at least one foreground process was seen and none of them was this app or
        // a launcher. No foreground process at all gives false.
        return otherInFront;
    }
}
