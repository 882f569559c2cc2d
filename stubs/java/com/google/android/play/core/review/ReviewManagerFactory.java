package com.google.android.play.core.review;

import android.content.Context;

/** Play in-app review stand-in: hands out the review manager. */
public final class ReviewManagerFactory {
    private ReviewManagerFactory() {
    }

    public static ReviewManager create(Context context) {
        return new ReviewManager(context.getApplicationContext());
    }
}
