// Stand-in for CleverTap's ActivityLifecycleCallback: once the application registers it, the
// first activity created pushes the "App Launched" event (when CleverTap can start at all).
package com.clevertap.android.sdk;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import com.clevertap.android.sdk.exceptions.CleverTapMetaDataNotFoundException;
import com.clevertap.android.sdk.exceptions.CleverTapPermissionsNotSatisfied;

import java.util.HashMap;

public class ActivityLifecycleCallback {

    public static void register(Application application) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            private boolean mLaunched;

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                if (mLaunched) {
                    return;
                }
                mLaunched = true;
                try {
                    CleverTapAPI.getInstance(activity).event.push("App Launched", new HashMap<String, Object>());
                } catch (CleverTapMetaDataNotFoundException | CleverTapPermissionsNotSatisfied e) {
                    Log.w("CleverTap", e.getMessage());
                }
            }

            // These callbacks are empty in this stub, while the CleverTap library's callback
            // passes activity resumes and pauses on to CleverTapAPI for session tracking.
            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }
}
