// Stand-in for Google Play services' InstanceID: one registration token per install, made on
// the first request and kept in the app's SharedPreferences ("com.google.android.gms.iid").
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.UUID;

public class InstanceID {

    private static final String PREFERENCES = "com.google.android.gms.iid";
    private static final String TOKEN = "token";

    private final Context mContext;

    private InstanceID(Context context) {
        mContext = context;
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID(context.getApplicationContext());
    }

    /**
     * Ignores every argument and never calls a server, unlike Play services.
     */
    public String getToken(String authorizedEntity, String scope, Bundle extras) {
        synchronized (InstanceID.class) {
            SharedPreferences preferences = mContext.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
            String token = preferences.getString(TOKEN, null);
            if (token == null) {
                token = UUID.randomUUID().toString();
                preferences.edit().putString(TOKEN, token).commit();
            }
            return token;
        }
    }
}
