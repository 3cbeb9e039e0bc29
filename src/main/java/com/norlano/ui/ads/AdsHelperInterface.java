package com.norlano.ui.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.LinearLayout;

import com.norlano.ui.gdpr.GDPRBaseManager;
import com.norlano.ui.promo.PromoAppsHelper;

/**
 * Contract for an ad backend. setSharedPrefereces and initAds take the preferences and the
 * containers of the ad banner, of the promo banner that stands in for it, and of the ad area around
 * both.
 */
public interface AdsHelperInterface {

    public void setSharedPrefereces(SharedPreferences bSP);
    public void initAds(Context pContext, LinearLayout pAdContainer,
                        LinearLayout pNorlanoAdContainer, LinearLayout pPromoAdContainer,
                        PromoAppsHelper pPromoApps);
    public void pauseBanner();
    public void resumeBanner();
    public void destroyBanner();
    public boolean checkInterstitialState();
    public GDPRBaseManager getGDPRManager(Context pContext, GDPRBaseManager.GDPRActionsInterface pGDPRActions);
    public void requestAds();
    public void setPersonalized(boolean pYes);
    public void setInterstitialShowsCountCycle(int pNumber);
    public boolean showInterstitial();
    public void prepareInterstital();

    /**
     * The ordinals of these constants are what AdCode.mId is matched against.
     */
    public enum AdScreen {
        WELCOME,
        SETTINGS;
    }

    public enum AdType {
        BANNER,
        BANNER_ADAPTIVE,
        INTERSTITIAL;
    }

}
