// Stand-in for Google+'s PlusShare: Builder makes an ACTION_SEND intent for the Google+ app
// (package com.google.android.apps.plus) carrying the text and the link.
package com.google.android.gms.plus;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class PlusShare {

    public static class Builder {

        private final Intent mIntent = new Intent(Intent.ACTION_SEND);
        private CharSequence mText;
        private Uri mContentUrl;

        public Builder(Activity activity) {
            mIntent.setPackage("com.google.android.apps.plus");
        }

        public Builder setType(String type) {
            mIntent.setType(type);
            return this;
        }

        public Builder setText(CharSequence text) {
            mText = text;
            return this;
        }

        public Builder setContentUrl(Uri contentUrl) {
            mContentUrl = contentUrl;
            return this;
        }

        public Intent getIntent() {
            String text = mText != null ? mText.toString() : "";
            if (mContentUrl != null) {
                // The link joins the text; PlusShare keeps it in a separate extra.
                text = text.isEmpty() ? mContentUrl.toString() : text + " " + mContentUrl;
            }
            return new Intent(mIntent).putExtra(Intent.EXTRA_TEXT, text);
        }
    }
}
