// Stand-in for Google Play services' ConnectionResult: a failed connection, which the user may
// resolve on the screen of its resolution intent.
package com.google.android.gms.common;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;

/**
 * Unlike Play services, this result has no error code.
 */
public class ConnectionResult {

    private final Intent mResolution;

    public ConnectionResult(Intent resolution) {
        mResolution = resolution;
    }

    public boolean hasResolution() {
        return mResolution != null;
    }

    /** Starts the resolution screen; its result comes back to the activity's onActivityResult. */
    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        activity.startActivityForResult(mResolution, requestCode);
    }
}
