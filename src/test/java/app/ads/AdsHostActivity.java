/*
 * A test activity that inflates the shared ad layout, passes its three containers to an ads
 * helper, and records each interstitial and consent callback as a string in events so tests can
 * check their order. startAds must run after onCreate, because it passes the containers found
 * there. It stores the helper and the consent manager the helper returns, and onConsentForm then
 * uses both to keep the chosen status and switch personalization.
 */
package app.ads;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.gmc.newyears.livewallpaper.R;
import com.norlano.ui.ads.AdsActionsInterface;
import com.norlano.ui.ads.AdsHelperInterface;
import com.norlano.ui.gdpr.GDPRBaseManager;
import com.norlano.ui.promo.PromoAppsHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Test host: a plain activity with the shared ad area (aui_ads_view), joined to an ads helper the
 * way the screens join it, recording what the helper and the consent manager report.
 */
public class AdsHostActivity extends Activity implements AdsActionsInterface, GDPRBaseManager.GDPRActionsInterface {
    /**
     * Each callback appends one entry, such as "opened" or "info UNKNOWN", in call order; tests
     * compare the list itself or its toString.
     */
    public final List<String> events = new ArrayList<>();
    public LinearLayout adContainer, norlanoAdContainer, promoAdContainer;
    public AdsHelperInterface helper;
    public GDPRBaseManager gdpr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so that it is in force when the layout is
        // inflated.
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aui_ads_view);
        adContainer = findViewById(R.id.adContainer);
        norlanoAdContainer = findViewById(R.id.norlanoAdContainer);
        promoAdContainer = findViewById(R.id.promoAdContainer);
    }

    /** What a screen's onCreate and onResume do. */
    public void startAds(AdsHelperInterface helper, PromoAppsHelper promo) {
        this.helper = helper;
        // The helper gets its preferences before initAds and requestAds, which come after it in
        // the order a screen uses.
        helper.setSharedPrefereces(getSharedPreferences(getPackageName(), MODE_PRIVATE));
        helper.initAds(this, adContainer, norlanoAdContainer, promoAdContainer, promo);
        helper.requestAds();
        helper.resumeBanner();
        // onConsentForm reads both helper and gdpr, so it relies on startAds having already run.
        gdpr = helper.getGDPRManager(this, this);
    }

    @Override public void onInterstitialOpened() { events.add("opened"); }
    @Override public void onInterstitialClosed() { events.add("closed"); }
    @Override public void onInterstitialLoaded() { events.add("loaded"); }
    @Override public void onFailedToUpdateConsentInfo(String error) { events.add("failed " + error); }
    @Override public void onConsentInfoUpdated(GDPRBaseManager.ConsentStatusMapped status) { events.add("info " + status); }

    @Override
    public void onConsentForm(GDPRBaseManager.ConsentStatusMapped status) {
        events.add("form " + status);
        gdpr.setConsentStatus(status);
        // Only PERSONALIZED turns personalization on; every other status makes the helper
        // non-personalized.
        helper.setPersonalized(status == GDPRBaseManager.ConsentStatusMapped.PERSONALIZED);
    }
}
