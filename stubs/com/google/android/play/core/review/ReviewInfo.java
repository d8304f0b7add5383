// Stand-in for Play in-app review (the Play Store app is not here; not rebuilt): only the members this project calls.
package com.google.android.play.core.review;

public final class ReviewInfo {

    private final String packageName;

    ReviewInfo(String packageName) {
        this.packageName = packageName;
    }

    @Override
    public String toString() {
        return "ReviewInfo{packageName=" + packageName + "}";
    }
}
