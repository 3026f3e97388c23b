// Stand-in for Play In-App Review (the Play Store is its host, not rebuilt here): a request always
// succeeds; a launch completes, and throws without a ReviewInfo, as the Play Store's library does.
package com.google.android.play.core.review;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class ReviewManager {
    private static final String TAG = "ReviewStandIn";

    public Task<ReviewInfo> requestReviewFlow() {
        Log.i(TAG, "review flow requested");
        return Tasks.forResult(new ReviewInfo());
    }

    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
        if (reviewInfo == null) {
            throw new NullPointerException("no ReviewInfo");
        }
        Log.i(TAG, "review flow launched and completed");
        return Tasks.forResult(null);
    }
}
