/*
 * Chooses the AdMob ad codes for a screen: the welcome screen gets the main banner and the
 * interstitial, and any other screen gets only the settings banner.
 */
package com.norlano.lw.newyears.lite.ads;

import app.ads.AdmobAdsHelper;

import com.norlano.ui.ads.AdCode;
import com.norlano.ui.ads.AdsActionsInterface;
import com.norlano.ui.ads.AdsHelperInterface;

public class LiteAdsHelper extends AdmobAdsHelper {

    /**
     * The codes are looked up by placement, so the order of the array entries does not decide
     * which codes are chosen.
     */
    public static final AdCode adCodes[] = {
            new AdCode(AdPlacement.BANNER_MAIN,
                    "YOUR_BANNER_AD_UNIT_ID", "",
                    AdsHelperInterface.AdType.BANNER),
            new AdCode(AdPlacement.INTERSTITIAL_MAIN,
                    "YOUR_INTERSTITIAL_AD_UNIT_ID", "",
                    AdsHelperInterface.AdType.INTERSTITIAL),
            new AdCode(AdPlacement.BANNER_SETTINGS,
                    "YOUR_BANNER_AD_UNIT_ID", "",
                    AdsHelperInterface.AdType.BANNER)
    };

    public LiteAdsHelper(AdsActionsInterface adsActions, AdsHelperInterface.AdScreen screen) {
        super(adsActions, false);

        // The settings screen gets only a banner, no interstitial:
        AdPlacement bannerAdPlacement;
        // This stays null for any screen except WELCOME, and the null is still passed in the
        // placement array.
        AdPlacement interstitialAdPlacement = null;
        if (screen == AdScreen.WELCOME) {
            bannerAdPlacement = AdPlacement.BANNER_MAIN;
            interstitialAdPlacement = AdPlacement.INTERSTITIAL_MAIN;
        } else {
            bannerAdPlacement = AdPlacement.BANNER_SETTINGS;
        }

        setAdCodes(AdCode.getAdCodesSubarrayFromArray(adCodes,
                new AdPlacement[]{bannerAdPlacement,
                        interstitialAdPlacement}));

    }

    /**
     * One value per entry in adCodes.
     */
    public enum AdPlacement {
        BANNER_MAIN,
        INTERSTITIAL_MAIN,
        BANNER_SETTINGS
    }
}
