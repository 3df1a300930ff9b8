// Stand-in for the Facebook SDK's AppEventsLogger: an app activation is only logged, there is no
// events server.
package com.facebook.appevents;

import android.app.Application;
import android.util.Log;

import com.facebook.FacebookSdk;

public class AppEventsLogger {

    public static void activateApp(Application application) {
        // This only logs; the SDK sends an app activation event.
        Log.i("AppEventsLogger", "App " + FacebookSdk.getApplicationId() + " activated");
    }
}
