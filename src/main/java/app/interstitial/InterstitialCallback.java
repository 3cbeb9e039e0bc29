package app.interstitial;

/**
 * Callback for interstitial triggers
 */

public class InterstitialCallback {

    /**
     * Triggered when it's time to perform interstitial action requested
     */
    public void onInterstitialAction() {
        // The base implementation throws a NullPointerException
        throw null;
    }
}
