// Stand-in for Crashlytics' kit: there is no crash server, so once started it logs each uncaught
// exception (tag "Crashlytics") before handing it on to the handler that was there before.
package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    @Override
    protected void onStart(Context context) {
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        if (!(previous instanceof CrashLogger)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashLogger(previous));
        }
    }

    private static final class CrashLogger implements Thread.UncaughtExceptionHandler {

        private final Thread.UncaughtExceptionHandler mPrevious;

        CrashLogger(Thread.UncaughtExceptionHandler previous) {
            mPrevious = previous;
        }

        @Override
        public void uncaughtException(Thread thread, Throwable throwable) {
            Log.e("Crashlytics", "Crash in thread " + thread.getName(), throwable);
            if (mPrevious != null) {
                mPrevious.uncaughtException(thread, throwable);
            }
        }
    }
}
