// Stand-in for Google Analytics' GoogleAnalytics: one instance per application that makes the
// trackers and holds their log level. There is no collection server: each Tracker keeps the
// hits it is sent, so dispatching has nothing to send.
package com.google.android.gms.analytics;

import android.content.Context;

public final class GoogleAnalytics {

    private static GoogleAnalytics sInstance;

    private final Context mContext;
    private final Logger mLogger = new Logger();

    private GoogleAnalytics(Context context) {
        mContext = context;
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        Context application = context.getApplicationContext();
        // A new application context replaces the instance and its Logger, while the SDK keeps one
        // instance.
        if (sInstance == null || sInstance.mContext != application) {
            sInstance = new GoogleAnalytics(application);
        }
        return sInstance;
    }

    public Logger getLogger() {
        return mLogger;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId, mLogger);
    }

    /** The hits stay with their Tracker: there is no server to send them to. */
    public void dispatchLocalHits() {
    }

    /** Log level of the trackers: 0 logs every hit, higher levels log none. */
    public static final class Logger {

        private int mLogLevel = 1;

        public void setLogLevel(int logLevel) {
            mLogLevel = logLevel;
        }

        boolean isVerbose() {
            return mLogLevel <= 0;
        }
    }
}
