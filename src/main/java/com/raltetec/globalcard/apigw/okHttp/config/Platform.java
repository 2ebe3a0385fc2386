/*
 * Decides once, when the class is initialized, whether the process runs on Android, and then hands
 * that same Platform object to every caller of getInstance. It decides by loading the Build class
 * and checking for a nonzero SDK level.
 */
package com.raltetec.globalcard.apigw.okHttp.config;

import android.os.Build;

public class Platform {
    private static final Platform instance = createPlatform();
    public static Platform getInstance(){
        // The class name goes through OkHttpLogger, so it is printed only when that logger's flag
        // is on.
        OkHttpLogger.log(instance.getClass().toString());
        return instance;
    }

    static class AndroidPlatform extends Platform{

    }

    // Uses the Android platform when the Android Build class is available
    private static Platform createPlatform(){
        try {
            Class.forName("android.os.Build");
            // If the SDK level is zero, control falls through to the plain Platform, just as it
            // does when Build cannot be loaded.
            if (Build.VERSION.SDK_INT != 0){
                return new AndroidPlatform();
            }

        }catch (ClassNotFoundException ignored){

        }
        return new Platform();
    }

}
