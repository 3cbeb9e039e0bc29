package com.norlano.ui;

import android.app.Activity;
import android.content.SharedPreferences;
import android.widget.LinearLayout;

import com.norlano.ui.ads.AdsHelperInterface;
import com.norlano.ui.preferences.PreferenceKeys;
import com.norlano.ui.promo.PromoAppsHelper;

/** How the welcome and settings screens start and stop the ads in their ad containers. */
final class ScreenAds {

    private ScreenAds() {
    }

    /** Hands the helper the preferences, the stored consent and the screen's containers, and requests ads. */
    static void start(AdsHelperInterface adsHelper, Activity activity, SharedPreferences prefs,
                      PromoAppsHelper promoAppsHelper) {
        adsHelper.setSharedPrefereces(prefs);
        if (prefs.getBoolean(PreferenceKeys.PREF_AD_CONSENT_COLLECTED, false)) {
            adsHelper.setPersonalized(prefs.getBoolean(PreferenceKeys.PREF_AD_PERSONAL, false));
        }
        adsHelper.initAds(activity, activity.findViewById(R.id.adContainer),
                activity.findViewById(R.id.norlanoAdContainer),
                activity.findViewById(R.id.promoAdContainer), promoAppsHelper);
        adsHelper.requestAds();
    }

    /** Tears the banner down when the ads were started, and empties the banner container. */
    static void stop(AdsHelperInterface adsHelper, boolean started, Activity activity) {
        if (started) {
            adsHelper.pauseBanner();
            adsHelper.destroyBanner();
        }
        ((LinearLayout) activity.findViewById(R.id.adContainer)).removeAllViews();
    }
}
