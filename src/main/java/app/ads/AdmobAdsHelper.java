/*
 * Drives a banner and an interstitial from the Google Mobile Ads SDK, and switches the banner slot
 * between the SDK view and an in-house promo banner. setAdCodes sorts the codes into banner and
 * interstitial slots, initAds builds the views and listeners, and requestAds starts the loads, so
 * the calls must come in that order. pauseBanner and resumeBanner set the shared paused flag,
 * which the load listener, the timing callback and the delayed ShowBannerTask all check before
 * revealing the banner. An InterstitialTracker decides whether ads may show, while
 * checkInterstitialState keeps a two-minute gap between interstitials and retries failed loads.
 */
package app.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.banner.PromoBanner;
import app.gdpr.GdprManager;
import app.interstitial.InterstitialCallback;
import app.interstitial.InterstitialTracker;

import com.norlano.ui.ads.AdCode;
import com.norlano.ui.ads.AdsActionsInterface;
import com.norlano.ui.ads.AdsHelperBase;
import com.norlano.ui.ads.AdsHelperInterface;
import com.norlano.ui.gdpr.GDPRBaseManager;
import com.norlano.ui.promo.PromoAppsHelper;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

public class AdmobAdsHelper extends AdsHelperBase {
    /**
     * Static, so all instances share it; it is set to showsCountCycle when an interstitial is
     * allowed, lowered while none is loaded, and raised by prepareInterstital.
     */
    static int showsCounter = 0;
    public int showsCountCycle = 1;
    private AdView adView;
    private InterstitialAd interstitialAd;
    /**
     * Static, so the two-minute gap between interstitials holds across all instances; zero lets
     * the next loaded interstitial pass the gap at once.
     */
    static long lastInterstitialShown = 0;
    /**
     * Time of the last retry after a load failure; checkInterstitialState waits two minutes from
     * it before retrying again.
     */
    long lastInterstitialFailure = 0;
    String applicationId;
    /**
     * Static, so MobileAds.initialize is called again only until one call has gone through,
     * however many helpers run initAds.
     */
    static boolean sdkInitialized = false;
    /**
     * Static consent flag set by setPersonalized and read by buildAdRequest on every request.
     */
    static boolean nonPersonalized = false;

    GdprManager gdprManager;
    InterstitialTracker adTimingManager;

    /**
     * Set by the first banner load and not cleared in this class; it gates showing the SDK banner
     * in resumeBanner and in the timing callback.
     */
    boolean bannerLoaded;

    /**
     * Records the consent mode of the last built request, so resumeBanner can request again when
     * setPersonalized has changed it.
     */
    boolean nonPersonalizedRequested;
    /**
     * Starts true so no banner is revealed before the first resumeBanner.
     */
    boolean paused = true;
    SharedPreferences prefs;

    LinearLayout admobContainer, norlanoContainer, promoContainer;
    boolean testMode = false;
    boolean adaptiveBanner = false;
    private int failedLoadCount = 0;
    AdCode bannerCode, interstitialCode;
    PromoBanner norlanoBannerHelper;
    AdsActionsInterface actionsListener;

    enum LoadState {NOT_CREATED, LOADING, SHOWED, ERROR, CLOSED}

    enum AdProvider {DISABLED, ADMOB, NORLANO}

    /**
     * Creates a helper with no codes and no app id, so setAdCodes must be called before initAds;
     * the boolean is passed on as testMode.
     */
    public AdmobAdsHelper(AdsActionsInterface actionsListener, boolean showTags) {
        this(null, actionsListener, null, showTags);
    }

    /**
     * Both codes and appId may be null; a null appId is read from resources in initAds. The
     * tracker starts without preferences until setSharedPrefereces replaces it.
     */
    public AdmobAdsHelper(AdCode[] codes, AdsActionsInterface actionsListener, String appId, boolean testMode) {
        LoadState loadState = LoadState.NOT_CREATED;
        AdProvider provider = AdProvider.DISABLED;
        this.testMode = testMode;
        this.actionsListener = actionsListener;
        applicationId = appId;
        if (codes != null)
            setAdCodes(codes);
        gdprManager = null;
        adTimingManager = new InterstitialTracker(null);
    }

    /**
     * Hides the promo banner and keeps the SDK banner laid out but invisible. ShowBannerTask then
     * reveals it one second later on the main thread, after checking the paused flag again. This
     * needs the views that initAds builds.
     */
    public void switchToAdmob() {
        norlanoBannerHelper.pause();
        adView.resume();
        AdProvider provider = AdProvider.ADMOB;
        norlanoContainer.setVisibility(View.GONE);
        admobContainer.setVisibility(View.INVISIBLE);
        adView.setVisibility(View.INVISIBLE);
        new Handler(Looper.getMainLooper()).postDelayed(new ShowBannerTask(), 1000);
    }

    /**
     * Null entries are skipped, and later codes of a kind replace earlier ones. Any type other
     * than the two banner kinds counts as the interstitial. The last banner code found also sets
     * adaptiveBanner.
     */
    public void setAdCodes(AdCode[] codes) {
        for (int y = 0; y < codes.length; y++) {
            if (codes[y] != null) {
                if (codes[y].mAdType == AdsHelperInterface.AdType.BANNER) {
                    bannerCode = codes[y];
                    adaptiveBanner = false;
                } else if (codes[y].mAdType == AdsHelperInterface.AdType.BANNER_ADAPTIVE) {
                    bannerCode = codes[y];
                    adaptiveBanner = true;
                } else {
                    interstitialCode = codes[y];
                }
            }
        }
    }

    /**
     * Exceptions are swallowed, so a failed build returns null.
     */
    protected AdRequest buildAdRequest() {
        AdRequest adRequest = null;
        try {
            AdRequest.Builder builder = new AdRequest.Builder();
            if (testMode) {
                builder.addTestDevice("2CFBD8F5C244BF6EBA4F98A54BEE79AB");
                builder.addTestDevice("A69DA246649D7AEAE7D50A2870E50866");
                builder.addTestDevice("6756903F96ACCE791B0847529C671E47");
                builder.addTestDevice("311A40737A8D7506937C9671C4660AF0");
            }
            // The npa extra set to "1" asks the SDK for non-personalized ads; the flag beside it
            // records which mode this request used.
            if (nonPersonalized) {
                nonPersonalizedRequested = true;
                Bundle extras = new Bundle();
                extras.putString("npa", "1");
                builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
            } else {
                nonPersonalizedRequested = false;
            }
            adRequest = builder.build();
        } catch (Exception e) {
        }
        return adRequest;
    }

    /**
     * Only decides whether an interstitial may be shown now; it doesn't show one. If an ad is
     * loaded, it needs more than 120000 ms since the last show plus the tracker's approval, and
     * then stamps the show time. If none is loaded and two or more loads have failed, it retries
     * once two minutes have passed since the last failure stamp. Example: first failure at 0 s,
     * second at 5 s: a call at 60 s doesn't retry, a call at 121 s resets the count and retries.
     */
    @Override
    public boolean checkInterstitialState() {
        long now = System.currentTimeMillis();
        boolean shown = false;
        try {
            if (interstitialAd.isLoaded()) {
                long diff = now - lastInterstitialShown;
                if (diff > 120 * 1000 && adTimingManager.canShowInterstitial()) {
                    lastInterstitialShown = now;
                    shown = true;
                    showsCounter = showsCountCycle;
                }
            } else {
                if (failedLoadCount > 1 && now - lastInterstitialFailure > 120 * 1000) {
                    lastInterstitialFailure = now;
                    failedLoadCount = 0;
                    loadInterstitial();
                }
                // Lowered on every call while no ad is loaded, so the counter can go below zero.
                showsCounter--;
            }
        } catch (Exception e) {
        }
        return shown;
    }

    @Override
    public void destroyBanner() {
        try {
            adView.destroy();
        } catch (Exception e) {
        }
    }

    /**
     * Creates the GdprManager on the first call and returns that same one afterwards; later
     * context and listener arguments are ignored.
     */
    @Override
    public GDPRBaseManager getGDPRManager(Context context, GDPRBaseManager.GDPRActionsInterface actionsListener) {
        if (gdprManager == null) {
            gdprManager = new GdprManager(context, actionsListener);
        }
        return gdprManager;
    }

    /**
     * Falls back to the app id resource when none was given. With a banner code it initializes the
     * SDK, builds the banner view with its size and listener, and wires the promo containers;
     * without one, all three containers are hidden. An exception during banner setup is swallowed
     * and leaves the fields after it unset. The interstitial is created only when both an actions
     * listener and an interstitial code exist.
     */
    @Override
    public void initAds(Context context, LinearLayout adContainer, LinearLayout norlanoAdContainer,
                        LinearLayout promoAdContainer, PromoAppsHelper promoHelper) {
        super.initAds(context, adContainer, norlanoAdContainer, promoAdContainer, promoHelper);
        if (null == (applicationId)) {
            applicationId = context.getResources().getString(R.string.ads_application_id);
        }
        if (adContainer != null) {
            if (bannerCode != null) {
                try {
                    if (!sdkInitialized) {
                        MobileAds.initialize(context.getApplicationContext(), applicationId);
                        sdkInitialized = true;
                    }

                    adView = new AdView(context);
                    // Offset 0 keeps both codes whole; see buildAdUnitId.
                    adView.setAdUnitId(buildAdUnitId(bannerCode, 0));
                    // The adaptive size depends on the screen width. AdSize.BANNER is used when the
                    // adaptive size cannot be computed.
                    if (adaptiveBanner) {
                        AdSize adaptiveBannerSize = calculateAdSize(context);
                        if (adaptiveBannerSize != null) {
                            adView.setAdSize(adaptiveBannerSize);
                        } else {
                            adView.setAdSize(AdSize.BANNER);
                        }
                    } else {
                        adView.setAdSize(AdSize.BANNER);
                    }
                    adView.setAdListener(new AdmobListener());
                    adContainer.addView(adView);
                    //norlano & promo containers visibility
                    admobContainer = adContainer;
                    norlanoContainer = norlanoAdContainer;
                    // Expects the promo container to hold a RelativeLayout with this id; a null
                    // container throws here and skips the rest of the setup.
                    RelativeLayout norlanoAdLayout = (RelativeLayout) norlanoContainer.findViewById(ViewIds.norlanoAdLayout);
                    norlanoBannerHelper = new PromoBanner(norlanoAdLayout, promoHelper);
                    promoContainer = promoAdContainer;
                    promoContainer.setVisibility(View.VISIBLE);
                    // The tracker gets its listener only here, so setSharedPrefereces must run
                    // before initAds; otherwise the tracker it creates has no listener.
                    adTimingManager.setListener(new TimingEventListener());
                } catch (Exception e) {
                }
            } else {
                adContainer.setVisibility(View.GONE);
                norlanoAdContainer.setVisibility(View.GONE);
                promoAdContainer.setVisibility(View.GONE);
            }
        }
        if (actionsListener != null && interstitialCode != null) {
            try {
                interstitialAd = new InterstitialAd(context);
                interstitialAd.setAdUnitId(buildAdUnitId(interstitialCode, 0));
                interstitialAd.setAdListener(new InterstitialListener());
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void pauseBanner() {
        paused = true;
        try {
            if (adView != null) {
                adTimingManager.pause();
                adView.pause();
                norlanoBannerHelper.pause();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Only counts the call; loading is done by requestAds and the interstitial listener.
     */
    @Override
    public void prepareInterstital() {
        showsCounter++;
    }

    @Override
    public void requestAds() {
        if (adView != null && bannerCode != null) {
            try {
                AdRequest adRequest = buildAdRequest();
                adView.loadAd(adRequest);
            } catch (Exception e) {
            }
        }
        if (actionsListener != null && interstitialCode != null) {
            try {
                loadInterstitial();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Called by the tracker; brings the SDK banner back only while resumed and after a banner has
     * loaded.
     */
    public class TimingEventListener extends InterstitialCallback {
        @Override
        public void onInterstitialAction() {
            if (!paused && bannerLoaded) {
                switchToAdmob();
            }
        }
    }

    public class InterstitialListener extends AdListener {
        @Override
        public void onAdClosed() {
            // Loading the next interstitial right after a close keeps one ready for the next
            // check.
            actionsListener.onInterstitialClosed();
            loadInterstitial();
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            // Only the first failure stamps the time and retries at once; later failures wait for
            // checkInterstitialState. A successful load resets the count.
            failedLoadCount++;
            if (failedLoadCount <= 1) {
                lastInterstitialFailure = System.currentTimeMillis();
                loadInterstitial();
            }
        }

        @Override
        public void onAdClicked() {
            adTimingManager.recordInterstitialClick();
        }

        @Override
        public void onAdLoaded() {
            failedLoadCount = 0;
            actionsListener.onInterstitialLoaded();
        }

        @Override
        public void onAdOpened() {
            actionsListener.onInterstitialOpened();
        }
    }

    @Override
    public boolean showInterstitial() {
        boolean shown = false;
        try {
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
                shown = true;
            }
        } catch (Exception e) {
        }
        if (!shown) { //we reset this to show immediately on next call as something failed
            lastInterstitialShown = 0;
            showsCounter = showsCountCycle - 1;
        }
        return shown;
    }

    /**
     * localPaused tells whether this call ends a pause; only then are the tracker and the chosen
     * banner resumed. A consent change since the last request first triggers new loads. The SDK
     * banner takes the slot when the tracker allows ads and one has loaded; otherwise the promo
     * banner is shown and the SDK views are hidden.
     */
    @Override
    public void resumeBanner() {
        boolean localPaused = paused;
        paused = false;

        try {
            if (nonPersonalized != nonPersonalizedRequested) {
                requestAds();
            }
            if (adView != null) {
                if (promoContainer.getVisibility() != View.VISIBLE) {
                    promoContainer.setVisibility(View.VISIBLE);
                }
                if (localPaused) {
                    adTimingManager.resume();
                }
                if (adTimingManager.canShowAd() && bannerLoaded) {
                    AdProvider provider = AdProvider.ADMOB;
                    if (localPaused) {
                        adView.resume();
                    }
                    if (admobContainer.getVisibility() != View.VISIBLE) {
                        admobContainer.setVisibility(View.VISIBLE);
                    }
                    if (adView.getVisibility() != View.VISIBLE) {
                        adView.setVisibility(View.VISIBLE);
                    }
                    norlanoContainer.setVisibility(View.GONE);
                } else {
                    AdProvider provider = AdProvider.NORLANO;
                    if (localPaused) {
                        norlanoBannerHelper.show();
                    }
                    admobContainer.setVisibility(View.GONE);
                    adView.setVisibility(View.GONE);
                    norlanoContainer.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
        }
    }

    public class AdmobListener extends AdListener {
        @Override
        public void onAdImpression() {
        }

        @Override
        public void onAdClosed() {
            // Reloads the banner after its overlay closes, using the current consent setting.
            if (adView != null && bannerCode != null) {
                try {
                    AdRequest adRequest = buildAdRequest();
                    adView.loadAd(adRequest);
                } catch (Exception e) {
                }
            }
        }

        @Override
        public void onAdLeftApplication() {
        }

        @Override
        public void onAdClicked() {
            adTimingManager.recordBannerClick();
        }

        @Override
        public void onAdLoaded() {
            // Acts only on the first load, and later refreshes leave visibility alone. The switch
            // happens only while resumed and allowed by the tracker; otherwise resumeBanner shows
            // the banner later.
            if (!bannerLoaded) {
                bannerLoaded = true;
                if (!paused) {
                    if (adTimingManager.canShowAd()) {
                        switchToAdmob();
                    }
                }
            }
        }
    }

    /**
     * Checks paused again because the helper may have been paused during the one-second delay.
     */
    private class ShowBannerTask implements Runnable {

        @Override
        public void run() {
            if (!paused) {
                admobContainer.setVisibility(View.VISIBLE);
                adView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void setSharedPrefereces(SharedPreferences prefs) {
        // Replaces the tracker with one backed by these preferences; the previous tracker and its
        // listener are dropped.
        this.prefs = prefs;
        adTimingManager = new InterstitialTracker(this.prefs);
    }

    @Override
    public void setInterstitialShowsCountCycle(int cycle) {

    }

    @Override
    public void setPersonalized(boolean personalized) {
        // Static, so it affects the next request of every helper; resumeBanner compares it with
        // the mode of the last request.
        nonPersonalized = !personalized;
    }

    private boolean loadInterstitial() {
        // Returns true only when a new load was started; it returns false with no interstitial,
        // with one loaded or loading, or when the request throws.
        boolean res = false;
        try {
            if (interstitialAd != null && !interstitialAd.isLoaded() && !interstitialAd.isLoading()) {
                AdRequest interstitialRequest = buildAdRequest();
                interstitialAd.loadAd(interstitialRequest);
                res = true;
            }
        } catch (Exception e) {
        }
        return res;
    }

    /**
     * Turns the screen width in pixels into density-independent units for the adaptive size.
     * Example: 1080 px at density 2.625 gives 411 dp. Any exception gives null.
     */
    private AdSize calculateAdSize(Context context) {
        AdSize adSize = null;
        try {
            DisplayMetrics outMetrics = new DisplayMetrics();
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(outMetrics);

            float density = outMetrics.density;
            float adWidthPixels = outMetrics.widthPixels;

            int adWidth = (int) (adWidthPixels / density);
            adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adWidth);

            // AdSize.INVALID counts as no usable size, so the caller falls back to the standard
            // size.
            if (adSize == AdSize.INVALID) {
                adSize = null;
            }
        } catch (Exception e) {
            adSize = null;
        }
        return adSize;
    }

    /**
     * Joins the two codes after the fixed prefix, adding a slash between them when the first code
     * has none. size drops that many leading characters from each code. Example: "123" and "456"
     * with size 0 give "ca-app-pub-123/456". A null code throws.
     */
    String buildAdUnitId(AdCode adCode, int size) {
        String code1 = adCode.mAdsCode1;
        String code2 = adCode.mAdsCode2;
        String adUnit;
        if (code1.indexOf("/") == -1) { //old banner style
            adUnit = "ca-app-pub-" + code1.substring(size) + "/" + code2.substring(size);
        } else {
            adUnit = "ca-app-pub-" + code1.substring(size) + code2.substring(size);
        }
        return adUnit;
    }
}
