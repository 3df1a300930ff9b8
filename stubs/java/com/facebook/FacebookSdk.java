// Stand-in for the Facebook SDK's FacebookSdk: keeps the application context and the app id read
// from the manifest meta-data "com.facebook.sdk.ApplicationId" (required), and the signed-in
// user's store, the SharedPreferences "com.facebook.user" with "id", "name" and "email".
package com.facebook;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;

public final class FacebookSdk {

    private static final String APPLICATION_ID = "com.facebook.sdk.ApplicationId";

    private static Context sContext;
    private static String sApplicationId;

    private FacebookSdk() {
    }

    public static synchronized void sdkInitialize(Context context) {
        sContext = context.getApplicationContext();
        Bundle metaData;
        try {
            metaData = sContext.getPackageManager().getApplicationInfo(sContext.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        Object applicationId = metaData != null ? metaData.get(APPLICATION_ID) : null;
        if (applicationId == null) {
            throw new FacebookException("The manifest has no " + APPLICATION_ID + " meta-data");
        }
        sApplicationId = applicationId.toString();
    }

    /**
     * Null before sdkInitialize here; FacebookSdk itself throws FacebookSdkNotInitializedException
     * instead.
     */
    public static Context getApplicationContext() {
        return sContext;
    }

    public static String getApplicationId() {
        return sApplicationId;
    }

    public static SharedPreferences getUserStore() {
        return sContext.getSharedPreferences("com.facebook.user", Context.MODE_PRIVATE);
    }
}
