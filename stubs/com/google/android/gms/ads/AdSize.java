package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the Google Mobile Ads SDK's AdSize: m the standard 320x50 dp banner, o the invalid
 * size, a(context, widthDp) the adaptive banner of that width.
 */
public final class AdSize {
    public static final AdSize m = new AdSize(320, 50);
    public static final AdSize o = new AdSize(0, 0);

    final int widthDp, heightDp;

    AdSize(int widthDp, int heightDp) {
        this.widthDp = widthDp;
        this.heightDp = heightDp;
    }

    /**
     * The adaptive banner keeps the standard banner's proportions, 50 to 90 dp high; no width
     * gives the invalid size.
     */
    public static AdSize a(Context context, int widthDp) {
        if (widthDp <= 0) {
            return o;
        }
        return new AdSize(widthDp, Math.max(50, Math.min(90, Math.round(widthDp * 50f / 320f))));
    }
}
