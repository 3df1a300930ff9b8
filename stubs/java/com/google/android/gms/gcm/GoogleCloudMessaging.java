// Stand-in for Google Cloud Messaging's GoogleCloudMessaging. A push is an intent with the action
// com.google.android.c2dm.intent.RECEIVE whose extras are the message's data; its type is the
// "message_type" extra, "gcm" (a plain message) when there is none.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

public class GoogleCloudMessaging {

    public static final String INSTANCE_ID_SCOPE = "GCM";

    static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    private static final String MESSAGE_TYPE_MESSAGE = "gcm";

    private static GoogleCloudMessaging sInstance;

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleCloudMessaging();
        }
        return sInstance;
    }

    /** The push's message type, or null when the intent is not a push. */
    public String getMessageType(Intent intent) {
        if (!ACTION_RECEIVE.equals(intent.getAction())) {
            return null;
        }
        String type = intent.getStringExtra("message_type");
        return type != null ? type : MESSAGE_TYPE_MESSAGE;
    }
}
