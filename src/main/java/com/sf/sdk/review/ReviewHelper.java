/*
 * Runs the Google Play in-app review flow in two asynchronous steps. It first requests a
 * ReviewInfo and, when that succeeds, launches the review dialog on the given activity with it.
 * The outcome reaches the optional listener as a boolean on the UI thread. A failed request yields
 * false without launching anything, and an exception thrown while setting up the request reports
 * false at once.
 */
package com.sf.sdk.review;

import android.app.Activity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.sf.sdk.SFResultListener;
import com.sf.sdk.util.UiUtils;

/**
 * The helper to handle Google Play store review.
 */
public abstract class ReviewHelper {

    /**
     * Request to show in app review when support.
     *
     * @param activity Activity which will show the review dialog.
     * @param listener Result callback.
     */
    public static void requestReview(Activity activity, SFResultListener listener) {
        try {
            // The manager is built from the application context, while the activity itself is used
            // only to launch the dialog.
            ReviewManager manager = ReviewManagerFactory.create(activity.getApplicationContext());
            manager.requestReviewFlow().addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
                @Override
                public void onComplete(Task<ReviewInfo> request) {
                    if (request.isSuccessful()) {
                        ReviewInfo review = request.getResult();
                        Task<Void> flow = manager.launchReviewFlow(activity, review);
                        flow.addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(Task<Void> task) {
                                if (listener != null) {
                                    UiUtils.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            listener.onResult(task.isSuccessful());
                                        }
                                    });
                                }
                            }
                        });
                    } else {
                        if (listener != null) {
                            UiUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // This branch runs only when the request failed, so it passes
                                    // false.
                                    listener.onResult(request.isSuccessful());
                                }
                            });
                        }
                    }
                }
            });
        } catch (Exception e) {
            // Unlike the task callbacks, this report runs on whichever thread called
            // requestReview, not on the UI thread.
            if (listener != null) {
                listener.onResult(false);
            }
        }
    }

}
