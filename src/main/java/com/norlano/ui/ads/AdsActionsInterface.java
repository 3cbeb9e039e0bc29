/*
 * Callbacks through which a host hears that an interstitial ad loaded, opened or closed.
 */
package com.norlano.ui.ads;

public interface AdsActionsInterface {

    public void onInterstitialOpened();
    public void onInterstitialClosed();
    public void onInterstitialLoaded();

}
