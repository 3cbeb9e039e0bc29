package com.google.ads.mediation.admob;

/**
 * Stand-in for the Google Mobile Ads SDK's AdMob adapter: only its class names the network
 * extras bundle (such as "npa") of a request.
 */
public final class AdMobAdapter {
}
