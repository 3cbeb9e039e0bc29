package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the Google Mobile Ads SDK's MobileAds (the ad service can't be had here): starting
 * the SDK needs nothing, the stand-in network is always ready.
 */
public class MobileAds {

    public static void initialize(Context context, String applicationId) {
    }
}
