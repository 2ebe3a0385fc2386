package com.raltetec.globalcard.moudle;

import com.raltetec.globalcard.util.Logger;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    // The default handler in place before this one, which ends the process
    private final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Logs the exception, then hands it on to the earlier default handler.
        Logger.error("unExpectedException", ex);
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }

}
