package com.raltetec.globalcard.moudle;

import android.content.Context;

import com.raltetec.globalcard.base.BaseApplication;
import com.raltetec.globalcard.base2.BaseModule;

public class MyApplication extends BaseApplication {

    public static Context getContext() {
        return instance;
    }

    public static Context getAppContext() {
        return instance;
    }

    public static Context b() {
        return instance;
    }

    @Override
    protected BaseModule createLogicManager(Context context) {
        return null;
    }
}
