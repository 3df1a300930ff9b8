// Stand-in for Twitter Kit's TwitterCore kit: holds the app's key pair; the tweet composer needs
// no sign-in, so nothing here calls Twitter.
package com.twitter.sdk.android.core;

import io.fabric.sdk.android.Kit;

public class TwitterCore extends Kit {

    private final TwitterAuthConfig mAuthConfig;

    public TwitterCore(TwitterAuthConfig authConfig) {
        mAuthConfig = authConfig;
    }
}
