package com.raltetec.globalcard.moudle;

import com.raltetec.globalcard.util.Logger;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Only logs the exception; no other handler is called from here.
        Logger.error("unExpectedException", ex);
    }

}
