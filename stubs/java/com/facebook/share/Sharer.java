// Stand-in for the Facebook SDK's Sharer: Result is the outcome of a share that was posted.
package com.facebook.share;

public interface Sharer {

    /**
     * Empty here; the SDK's Result also gives the post id.
     */
    class Result {
    }
}
