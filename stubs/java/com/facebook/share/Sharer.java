package com.facebook.share;

// Stand-in for the Facebook SDK's Sharer: only its Result type, which the app names in a share callback.
public interface Sharer {

    /**
     * Unlike the Facebook SDK's, this Result has no getPostId.
     */
    final class Result {
    }
}
