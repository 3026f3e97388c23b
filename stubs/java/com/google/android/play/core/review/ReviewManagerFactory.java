// Stand-in for Play In-App Review (the Play Store is its host, not rebuilt here): makes the manager.
package com.google.android.play.core.review;

import android.content.Context;

public class ReviewManagerFactory {
    public static ReviewManager create(Context context) {
        return new ReviewManager();
    }
}
