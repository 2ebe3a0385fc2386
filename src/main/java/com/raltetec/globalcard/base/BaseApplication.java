/*
 * Application base that records itself in a static field when constructed. It builds one
 * BaseModule lazily, through the subclass hook, the first time an activity asks for it.
 * getInstance throws until the constructor has run.
 */
package com.raltetec.globalcard.base;

import android.app.Application;
import android.content.Context;

import com.raltetec.globalcard.base2.BaseModule;

public abstract class BaseApplication extends Application {

    public static BaseApplication instance = null;

    private static BaseModule logicManager = null;

    public BaseApplication() {
        instance = this;
    }

    public static BaseApplication getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Application not exits.");
        }
        return instance;
    }

    /**
     * Package-private so only classes in this package reach it. The result is cached statically,
     * so createLogicManager runs once per process unless it returns null.
     */
    final BaseModule getLogicManager() {
        if (logicManager == null) {
            logicManager = createLogicManager(getApplicationContext());
        }
        return logicManager;
    }

    /**
     * 创建Logic管理器的方法，用于子类实现。必须先创建Logic管理器，否则Activity初始化Logic时将抛出异常
     * @param context 应用的Context
     * @return Logic代理管理器
     */
    protected abstract BaseModule createLogicManager(Context context);
}
