package com.google.android.play.core.review;

/** Play in-app review stand-in: a granted review request for one app. */
public final class ReviewInfo {
    final String packageName;

    ReviewInfo(String packageName) {
        this.packageName = packageName;
    }
}
