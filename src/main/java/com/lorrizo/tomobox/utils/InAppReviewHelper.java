/*
 * Asks the store for an in-app review card and shows it on the given activity once the request
 * succeeds.
 */
package com.lorrizo.tomobox.utils;

import android.app.Activity;

import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

/**
 * 应用内评分：向商店请求评分卡片，拿到后在当前页面展示。
 */
public final class InAppReviewHelper {

    /**
     * A private constructor means no instances are made; only the static method is used.
     */
    private InAppReviewHelper() {
    }

    public static void requestReview(Activity activity) {
        ReviewManager manager = ReviewManagerFactory.create(activity);
        manager.requestReviewFlow().addOnCompleteListener(request -> {
            // If the request fails, it is logged and nothing is shown.
            if (!request.isSuccessful()) {
                Logger.w("requestReviewFlow failed", request.getException());
                return;
            }
            // The completion listener logs the same way whether or not a card appeared.
            manager.launchReviewFlow(activity, request.getResult())
                    .addOnCompleteListener(flow -> Logger.d("review flow completed"));
        });
    }
}
