package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads SDK's AdListener, under the names the code calls: a() closed,
 * b() left the app, c() clicked, d() loaded, e() opened, I() impression. The stand-ins call them
 * through the main looper.
 */
public abstract class AdListener {

    public void a() {
    }

    public void b() {
    }

    public void c() {
    }

    public void d() {
    }

    public void e() {
    }

    public void I() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
