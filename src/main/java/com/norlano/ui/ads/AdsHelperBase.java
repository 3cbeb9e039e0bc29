/*
 * Implements the ad contract with no ad backend behind it. Lifecycle, request and setting calls do
 * nothing. Both interstitial queries report false, so callers see no interstitial ready and none
 * shown. The consent manager it hands out is a plain GDPRBaseManager, whose methods are also
 * empty.
 */
package com.norlano.ui.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.LinearLayout;

import com.norlano.ui.gdpr.GDPRBaseManager;
import com.norlano.ui.promo.PromoAppsHelper;

public class AdsHelperBase implements AdsHelperInterface {

    @Override
    public void initAds(Context pContext, LinearLayout pAdContainer,
                        LinearLayout pNorlanoAdContainer, LinearLayout pPromoAdContainer,
                        PromoAppsHelper pPromoApps) {

    }

    @Override
    public void pauseBanner() {

    }

    @Override
    public void resumeBanner() {

    }

    @Override
    public void destroyBanner() {

    }

    /**
     * Always false, so a caller polling for a loaded interstitial never sees one.
     */
    @Override
    public boolean checkInterstitialState() {
        return false;
    }

    @Override
    public void requestAds() {

    }

    @Override
    public GDPRBaseManager getGDPRManager(Context pContext, GDPRBaseManager.GDPRActionsInterface pGDPRActions) {
        // Makes a new manager on each call and ignores both arguments; its getConsentStatus
        // returns null.
        return new GDPRBaseManager();
    }

    @Override
    public void setPersonalized(boolean pYes) {

    }

    @Override
    public void setInterstitialShowsCountCycle(int pNumber) {

    }

    /**
     * Returns false to signal that no interstitial was displayed.
     */
    @Override
    public boolean showInterstitial() {
        return false;
    }

    @Override
    public void prepareInterstital() {

    }

    @Override
    public void setSharedPrefereces(SharedPreferences mSP) {

    }
}
