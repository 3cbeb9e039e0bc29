package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the Google Mobile Ads SDK's AdSize: BANNER the standard 320x50 dp banner, INVALID
 * the invalid size, getCurrentOrientationAnchoredAdaptiveBannerAdSize the adaptive banner of a
 * width.
 */
public final class AdSize {
    public static final AdSize BANNER = new AdSize(320, 50);
    public static final AdSize INVALID = new AdSize(0, 0);

    final int widthDp, heightDp;

    AdSize(int widthDp, int heightDp) {
        this.widthDp = widthDp;
        this.heightDp = heightDp;
    }

    /**
     * The adaptive banner keeps the standard banner's proportions, 50 to 90 dp high; no width
     * gives the invalid size.
     */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int widthDp) {
        if (widthDp <= 0) {
            return INVALID;
        }
        return new AdSize(widthDp, Math.max(50, Math.min(90, Math.round(widthDp * 50f / 320f))));
    }
}
