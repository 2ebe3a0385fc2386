/*
 * Application that sets up the app's shared services at start-up. onCreate calls the base setup,
 * then the session store, the MCC lookup context, the image loader with its OkHttp downloader, and
 * the database session, in that order. Only after that does it install the crash handler and start
 * InitService. The database session stays in a field for getDaoSession, and createLogicManager
 * hands the base class the ModuleRegistry.
 */
package com.raltetec.globalcard.moudle;

import android.content.Context;
import android.content.Intent;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.raltetec.globalcard.base.BaseApplication;
import com.raltetec.globalcard.base2.BaseModule;
import com.raltetec.globalcard.base2.ModuleRegistry;
import com.raltetec.globalcard.bus.OkImageDownloader;
import com.raltetec.globalcard.db.DaoMaster;
import com.raltetec.globalcard.db.DaoSession;
import com.raltetec.globalcard.moudle.init.InitService;
import com.raltetec.globalcard.util.MccLocation;
import com.raltetec.globalcard.util.UserSessionManager;

public class MyApplication extends BaseApplication {

    private DaoSession daoSession;

    /**
     * getContext and getAppContext both return the same inherited instance.
     */
    public static Context getContext() {
        return instance;
    }

    public static Context getAppContext() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The session store comes first: every screen and service reads it through getInstance.
        UserSessionManager.init(this);
        // Gives MccLocation the application context for its later lookups.
        MccLocation.setAppContext(this);
        // The loader is configured once here, before any screen loads an image through it.
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
                .imageDownloader(new OkImageDownloader(this))
                .build());
        // Opens or creates globalcard.db on the calling thread; DevOpenHelper rebuilds the table
        // when SCHEMA_VERSION changes, and a single session serves the whole app.
        daoSession = new DaoMaster(new DaoMaster.DevOpenHelper(this, "globalcard.db").getWritableDb()).newSession();
        // Installed after the setup above, so an exception thrown earlier in onCreate is not seen
        // by CrashHandler.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());
        // Started on every launch of the process.
        startService(new Intent(this, InitService.class));
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }

    @Override
    protected BaseModule createLogicManager(Context context) {
        return ModuleRegistry.getInstance(context);
    }
}
