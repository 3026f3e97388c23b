// Stand-in for Play In-App Review (the Play Store is its host, not rebuilt here): what a review
// flow needs to start.
package com.google.android.play.core.review;

public class ReviewInfo {
    @Override
    public String toString() {
        return "ReviewInfo(stand-in)";
    }
}
