package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Google Mobile Ads SDK's InterstitialAd: a network that fills every request.
 * loadAd reports loaded; show reports opened, then closed. Callbacks go through the main looper.
 */
public class InterstitialAd {
    final Handler handler = new Handler(Looper.getMainLooper());
    AdListener listener;
    String adUnitId;
    boolean loaded, loading;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        loading = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                loading = false;
                loaded = true;
                if (listener != null) listener.onAdLoaded();
            }
        });
    }

    /**
     * Loaded.
     */
    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Loading.
     */
    public boolean isLoading() {
        return loading;
    }

    /**
     * Shows the loaded ad: opened, then closed.
     */
    public void show() {
        if (!loaded) return;
        loaded = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onAdOpened();
            }
        });
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onAdClosed();
            }
        });
    }
}
