// Stand-in for Twitter Kit's TweetComposer kit: Builder.show() starts an ACTION_SEND share of the
// text followed by the link.
package com.twitter.sdk.android.tweetcomposer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import io.fabric.sdk.android.Kit;

import java.net.URL;

public class TweetComposer extends Kit {

    public static class Builder {

        private final Context mContext;
        private String mText;
        private URL mUrl;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder text(String text) {
            mText = text;
            return this;
        }

        public Builder url(URL url) {
            mUrl = url;
            return this;
        }

        public void show() {
            String text = mText != null ? mText : "";
            if (mUrl != null) {
                text = text.isEmpty() ? mUrl.toString() : text + " " + mUrl;
            }
            // Any app may take this share, whereas Twitter Kit aims it at the Twitter app and
            // falls back to the tweet web page when that app is missing.
            Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
            if (!(mContext instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            mContext.startActivity(intent);
        }
    }
}
