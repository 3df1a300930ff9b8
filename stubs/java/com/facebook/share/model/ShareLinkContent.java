// Stand-in for the Facebook SDK's ShareLinkContent: a link to share, with its title.
package com.facebook.share.model;

import android.net.Uri;

/**
 * Keeps only title and URL; the Facebook SDK's builder also sets hashtag, place and people ids.
 */
public final class ShareLinkContent {

    private final String mContentTitle;
    private final Uri mContentUrl;

    private ShareLinkContent(Builder builder) {
        mContentTitle = builder.mContentTitle;
        mContentUrl = builder.mContentUrl;
    }

    public String getContentTitle() {
        return mContentTitle;
    }

    public Uri getContentUrl() {
        return mContentUrl;
    }

    public static final class Builder {

        private String mContentTitle;
        private Uri mContentUrl;

        public Builder setContentTitle(String contentTitle) {
            mContentTitle = contentTitle;
            return this;
        }

        public Builder setContentUrl(Uri contentUrl) {
            mContentUrl = contentUrl;
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent(this);
        }
    }
}
