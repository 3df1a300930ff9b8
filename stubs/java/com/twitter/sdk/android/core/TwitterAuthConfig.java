// Stand-in for Twitter Kit's TwitterAuthConfig: the app's consumer key pair.
package com.twitter.sdk.android.core;

public class TwitterAuthConfig {

    private final String mConsumerKey;
    private final String mConsumerSecret;

    /**
     * No null check here; Twitter Kit throws IllegalArgumentException on a null key or secret.
     */
    public TwitterAuthConfig(String consumerKey, String consumerSecret) {
        mConsumerKey = consumerKey;
        mConsumerSecret = consumerSecret;
    }
}
