/*
 * The launcher activity's base: onCreate reads the package-named preferences, asks the billing
 * manager whether the app is paid, wires the four tap targets, and builds the featured-app helper,
 * view visibility and price from that paid flag, starting ads through ScreenAds only while unpaid.
 * Each onResume runs at most one of three things, in order: an interstitial on the return from the
 * wallpaper preview, the install prompt (once per launch), or the rate prompt. Billing callbacks
 * run refreshPurchase, which rebuilds the helper and visibility and stops or starts ads when the
 * paid flag flips. Starting ads also starts a consent check, whose result is stored in the
 * preferences that ScreenAds.start reads. mAdsStarted guards the banner calls in the lifecycle
 * methods and the interstitial path.
 */
package com.norlano.ui;

import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.Lifecycle;

import com.norlano.ui.ads.AdsActionsInterface;
import com.norlano.ui.ads.AdsHelperInterface;
import com.norlano.ui.billing.IabBaseManager;
import com.norlano.ui.billing.IabListener;
import com.norlano.ui.flavor.FlavorConfigBase;
import com.norlano.ui.gdpr.GDPRBaseManager;
import com.norlano.ui.preferences.PreferenceKeys;
import com.norlano.ui.promo.PromoAppsHelper;
import com.norlano.ui.promo.StoreSettings;

/**
 * Base of the launcher screen: set the wallpaper, open the settings, the featured app, the buy
 * control and the ad area, with the rate, install, unlock and consent dialogs. The subclass names
 * its parts through the abstract getters and fills the fields in initUI.
 */
public abstract class WelcomeBaseActivity extends AppCompatActivity implements AdsActionsInterface,
        IabListener, DialogRate.ActionsInterface, DialogInstall.ActionsInterface,
        DialogIabUnlock.ActionsInterface, GDPRBaseManager.GDPRActionsInterface {

    /**
     * Where an interstitial may show: on the tap on settings, on the way back from the wallpaper
     * preview, or both.
     */
    public enum InterstitialTransitionPoint {
        NONE,
        TAP_SETTINGS_BUTTON,
        BACK_FROM_PREVIEW_BUTTON,
        /**
         * With this value showInterstitialAt accepts both points.
         */
        TAP_SETTINGS_AND_BACK_FROM_PREVIEW_BUTTON
    }

    /**
     * Dialogs are looked up again by these tags, both to skip showing a second copy and to dismiss
     * the loading dialogs.
     */
    static final String TAG_DIALOG_RATE = "dialog_rate";
    static final String TAG_DIALOG_INSTALL = "dialog_install";
    static final String TAG_DIALOG_LOADING = "dialog_loading";
    static final String TAG_DIALOG_INTERSTITIAL_LOADING = "dialog_interstitial_loading";
    static final String TAG_DIALOG_IAB_UNLOCK = "dialog_iabunlock";
    static final String TAG_DIALOG_GDPR = "dialog_gdpr";

    // Filled by the subclass in initUI.
    protected int[] mIdViewsToRemoveOnFree = new int[]{};
    /**
     * applyPaidState shows the views of mIdViewsToRemoveOnFree only when paid and these only when
     * unpaid; each id must exist in the layout, as the found view is used without a null check.
     */
    protected int[] mIdViewsToRemoveOnFull = new int[]{};
    /**
     * createPromoAppsHelper takes the full list when paid and the free list otherwise, and runs
     * again whenever the paid flag changes.
     */
    protected PromoAppsHelper.AppName[] mFeaturedFreeApps;
    protected PromoAppsHelper.AppName[] mFeaturedFullApps;

    /** The preference file WS and Settings read: the one named by the package. */
    protected SharedPreferences mPrefs;

    AdsHelperInterface mAdsHelper;
    GDPRBaseManager mGDPRManager;
    IabBaseManager mIabManager;
    FlavorConfigBase mFlavorConfig;
    PromoAppsHelper mPromoAppsHelper;
    /**
     * Kept so that a helper created later, including after a purchase change, gets the same value.
     */
    String mAppNameKeyTrack;
    /**
     * With NONE, showInterstitialAt returns false at both points until the subclass sets another
     * value.
     */
    InterstitialTransitionPoint mInterstitialTransitionPoint = InterstitialTransitionPoint.NONE;
    /**
     * The result of the last checkPurchaseState; mAdsStarted is true from startAds until stopAds.
     */
    boolean mPaid;
    boolean mAdsStarted;
    // Settings opens once the interstitial shown on its tap has closed.
    boolean mOpenSettingsAfterInterstitial;
    // The install prompt is offered once per launch, not on each return to the screen.
    boolean mCheckInstallPrompt;

    protected abstract AdsHelperInterface getAdsHelper();

    public abstract Class getSettingsClass();

    protected abstract FlavorConfigBase getFlavorConfig();

    protected abstract IabBaseManager getIabManager();

    /** The wallpaper service's class name after this screen's package, e.g. ".lw.WS". */
    public abstract String getWSPartialPath();

    public abstract void initUI();

    protected abstract void setToolbarIcon(Toolbar toolbar);

    /**
     * Called from initUI the helper is still null, so only the field is set and
     * createPromoAppsHelper applies it afterwards.
     */
    protected void setAppNameKeyTrack(String appNameKeyTrack) {
        mAppNameKeyTrack = appNameKeyTrack;
        if (mPromoAppsHelper != null) {
            mPromoAppsHelper.setAppNameKeyTrack(appNameKeyTrack);
        }
    }

    protected void setInterstitialTransitionPoint(InterstitialTransitionPoint point) {
        mInterstitialTransitionPoint = point;
    }

    //region LIFECYCLE

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPrefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        setContentView(R.layout.aui_welcome_view);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setToolbarIcon(toolbar);

        // Runs before the getters and createPromoAppsHelper, so the arrays it fills are in place
        // when the helper and applyPaidState read them.
        initUI();

        mFlavorConfig = getFlavorConfig();
        mIabManager = getIabManager();
        mIabManager.setSharedPreferences(mPrefs);
        // Read before createPromoAppsHelper and applyPaidState, which both depend on it.
        mPaid = mIabManager.checkPurchaseState();

        findViewById(R.id.buttonSetWallpaper).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openWallpaperPreview();
            }
        });
        findViewById(R.id.buttonSettings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // True means the interstitial path took over and settings opens from
                // onInterstitialClosed; false opens it right away.
                mOpenSettingsAfterInterstitial = showInterstitialAt(InterstitialTransitionPoint.TAP_SETTINGS_BUTTON);
                if (!mOpenSettingsAfterInterstitial) {
                    openSettings();
                }
            }
        });
        findViewById(R.id.layoutFeaturedApp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The helper hands out the link of the app shown and moves on to the next one.
                StoreSettings.openStore(WelcomeBaseActivity.this, mFlavorConfig.getStore(),
                        mPromoAppsHelper, mPromoAppsHelper.getGooglePlayTrackTrail());
                showFeaturedApp();
            }
        });
        findViewById(R.id.layoutBuy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogIabUnlock.newInstance(R.string.unlock_title, getCachedPrice())
                        .show(getFragmentManager(), TAG_DIALOG_IAB_UNLOCK);
            }
        });

        createPromoAppsHelper();
        applyPaidState();
        showPrice();

        if (!mPaid) {
            startAds();
        }
        // True only on a fresh start; after a recreation with saved state the install prompt is
        // not offered again.
        mCheckInstallPrompt = savedInstanceState == null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mAdsStarted) {
            mAdsHelper.resumeBanner();
        }
        // showRatePrompt reads this counter and shows the dialog only when it is a multiple of the
        // cycle.
        DialogRate.incResumeCounter();

        // openWallpaperPreview sets this flag just before leaving, so true here means this resume
        // is the return from the preview; it is cleared at once so later resumes don't count as
        // one.
        boolean backFromPreview = mPrefs.getBoolean(PreferenceKeys.PREF_PREVIEW_IS_LAUNCHED, false);
        if (backFromPreview) {
            mPrefs.edit().putBoolean(PreferenceKeys.PREF_PREVIEW_IS_LAUNCHED, false).apply();
            dismissDialog(TAG_DIALOG_LOADING);
            // When the interstitial goes on to show, the install and rate prompts are skipped;
            // mCheckInstallPrompt then stays set, so the install prompt is still considered on a
            // later resume.
            if (showInterstitialAt(InterstitialTransitionPoint.BACK_FROM_PREVIEW_BUTTON)) {
                return;
            }
        }

        if (mCheckInstallPrompt) {
            mCheckInstallPrompt = false;
            // A shown install prompt likewise keeps the rate prompt off this resume.
            if (showInstallPrompt()) {
                return;
            }
        }
        showRatePrompt();
    }

    @Override
    protected void onPause() {
        if (mAdsStarted) {
            mAdsHelper.pauseBanner();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (mAdsStarted) {
            mAdsHelper.destroyBanner();
        }
        mIabManager.dispose();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The billing manager gets the first claim on each result; only results it doesn't handle
        // reach the superclass.
        if (!mIabManager.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    //endregion

    //region SCREEN

    void createPromoAppsHelper() {
        mPromoAppsHelper = new PromoAppsHelper(this, mPaid ? mFeaturedFullApps : mFeaturedFreeApps);
        if (mAppNameKeyTrack != null) {
            mPromoAppsHelper.setAppNameKeyTrack(mAppNameKeyTrack);
        }
        showFeaturedApp();
    }

    void showFeaturedApp() {
        ((ImageView) findViewById(R.id.imageViewFeaturedApp)).setImageResource(mPromoAppsHelper.getCurrentAppIconResource());
        ((TextView) findViewById(R.id.textViewFeaturedAppName)).setText(mPromoAppsHelper.getCurrentAppName());
        ((TextView) findViewById(R.id.textViewFeaturedAppSummary)).setText(mPromoAppsHelper.getCurrentAppSummary());
    }

    /**
     * Shows the views of the current state and hides the others: the buy control and the ad area
     * only while unpaid.
     */
    void applyPaidState() {
        // For example with mPaid true: the free-list views become VISIBLE, the full-list views,
        // layoutBuy and promoAdContainer GONE.
        for (int id : mIdViewsToRemoveOnFree) {
            findViewById(id).setVisibility(mPaid ? View.VISIBLE : View.GONE);
        }
        for (int id : mIdViewsToRemoveOnFull) {
            findViewById(id).setVisibility(mPaid ? View.GONE : View.VISIBLE);
        }
        findViewById(R.id.layoutBuy).setVisibility(mPaid ? View.GONE : View.VISIBLE);
        findViewById(R.id.promoAdContainer).setVisibility(mPaid ? View.GONE : View.VISIBLE);
    }

    String getCachedPrice() {
        // IabManager caches each product's price under its id.
        return mPrefs.getString(mIabManager.getLastSKU(), "");
    }

    /**
     * Shows an empty price text while nothing is cached under the last product id.
     */
    void showPrice() {
        ((TextView) findViewById(R.id.textViewPrice)).setText(getCachedPrice());
    }

    void openWallpaperPreview() {
        // Shown unless the preference is set to false; onResume dismisses it on the return from
        // the preview.
        if (mPrefs.getBoolean(PreferenceKeys.PREF_KEY_LAUNCH_LOADING_DIALOG, true)) {
            DialogLoading.newInstance(0).show(getSupportFragmentManager(), TAG_DIALOG_LOADING);
        }
        // Written before startActivity so that the resume on the way back sees it; apply updates
        // the in-memory value at once.
        mPrefs.edit().putBoolean(PreferenceKeys.PREF_PREVIEW_IS_LAUNCHED, true).apply();
        Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
        intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, getWallpaperComponent());
        // Any exception from the first start leads to the chooser; the fallback start itself is
        // not guarded.
        try {
            startActivity(intent);
        } catch (Exception e) {
            // No preview of a given wallpaper on this device: the list of live wallpapers then.
            startActivity(new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER));
        }
    }

    ComponentName getWallpaperComponent() {
        // getClass() is the subclass, so its package is used: a subclass in package a.b with
        // ".lw.WS" names the service a.b.lw.WS inside this app's package.
        return new ComponentName(getPackageName(), getClass().getPackage().getName() + getWSPartialPath());
    }

    void openSettings() {
        startActivity(new Intent(this, getSettingsClass()));
    }

    void dismissDialog(String tag) {
        // Only the support fragment manager is searched; dismissAllowingStateLoss lets the
        // dismissal go through even after the state has been saved.
        DialogFragment dialog = (DialogFragment) getSupportFragmentManager().findFragmentByTag(tag);
        if (dialog != null) {
            dialog.dismissAllowingStateLoss();
        }
    }

    //endregion

    //region PROMPTS

    boolean showInstallPrompt() {
        // Declines when the prompt is turned off (it is on by default), when this wallpaper is
        // already the active one, or when an install dialog is already present; true only when it
        // shows the dialog.
        if (!mPrefs.getBoolean(PreferenceKeys.PREF_KEY_LAUNCH_INSTALL_DIALOG, true) || isWallpaperSet()
                || getSupportFragmentManager().findFragmentByTag(TAG_DIALOG_INSTALL) != null) {
            return false;
        }
        DialogInstall.newInstance(R.string.install_title).show(getSupportFragmentManager(), TAG_DIALOG_INSTALL);
        return true;
    }

    boolean isWallpaperSet() {
        WallpaperInfo info = WallpaperManager.getInstance(this).getWallpaperInfo();
        // getWallpaperInfo returns null while the current wallpaper is not a live one, which
        // counts as not set.
        return info != null && info.getComponent().equals(getWallpaperComponent());
    }

    void showRatePrompt() {
        // Skips when the user chose never, when DialogRate declines, when the resume count is not
        // a multiple of the cycle (with a cycle of 3, a count of 6 passes and 7 does not), or when
        // a rate dialog is already present.
        if (mPrefs.getBoolean(PreferenceKeys.PREF_KEY_NO_SO_MORE, false) || !DialogRate.showDialogRate()
                || DialogRate.mResumesCount % DialogRate.mResumesCycle != 0
                || getFragmentManager().findFragmentByTag(TAG_DIALOG_RATE) != null) {
            return;
        }
        DialogRate.newInstance(R.string.rate_title).show(getFragmentManager(), TAG_DIALOG_RATE);
    }

    @Override
    public void doRateClick() {
        // Opens this app's own store page, with an empty tracking trail.
        StoreSettings.openStore(this, mFlavorConfig.getStore(), getPackageName(), "");
    }

    @Override
    public void doMaybeClick() {
        // DialogRate itself holds the next prompt back for a while.
    }

    @Override
    public void doNeverShowClick() {
        // From then on showRatePrompt returns before any other check.
        mPrefs.edit().putBoolean(PreferenceKeys.PREF_KEY_NO_SO_MORE, true).apply();
    }

    @Override
    public void doOpenClick() {
        openWallpaperPreview();
    }

    @Override
    public void doInstructionsClick() {
        // The user stays on this screen, which shows how to set the wallpaper.
    }

    //endregion

    //region BILLING

    @Override
    public void doBuyClick() {
        // Buys the same product id whose cached price is shown.
        mIabManager.purchaseItem(mIabManager.getLastSKU());
    }

    @Override
    public void doMaybeBuyLaterClick() {
    }

    @Override
    public void onIabPurchaseOk(String sku) {
        refreshPurchase();
    }

    @Override
    public void onIabPurchaseNotOK(ResponseCode responseCode) {
        Toast.makeText(this, responseCode == ResponseCode.PENDING ? R.string.purchase_pending
                : R.string.purchase_failed, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onIabPreferencesUpdated() {
        refreshPurchase();
    }

    /**
     * The price is redrawn on every call; the rest runs only when the paid flag flips, rebuilding
     * the helper so its featured list matches the new state, then visibility, then stopping ads or
     * starting them again.
     */
    void refreshPurchase() {
        showPrice();
        boolean paid = mIabManager.checkPurchaseState();
        if (paid != mPaid) {
            mPaid = paid;
            createPromoAppsHelper();
            applyPaidState();
            if (mPaid) {
                stopAds();
            } else {
                startAds();
            }
        }
    }

    //endregion

    //region ADS

    void startAds() {
        // Each start takes a fresh helper from getAdsHelper.
        mAdsHelper = getAdsHelper();
        ScreenAds.start(mAdsHelper, this, mPrefs, mPromoAppsHelper);
        mAdsStarted = true;
        // A start from refreshPurchase may come while the screen is already resumed, after
        // onResume has run, so the banner is resumed here; the start from onCreate is below
        // RESUMED and onResume does it.
        if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            mAdsHelper.resumeBanner();
        }

        // Each start asks for a consent update; the answer arrives in onConsentInfoUpdated or
        // onFailedToUpdateConsentInfo.
        mGDPRManager = mAdsHelper.getGDPRManager(this, this);
        mGDPRManager.requestConsentInfoUpdate();
    }

    void stopAds() {
        // ScreenAds.stop empties the banner container even when ads were not started.
        ScreenAds.stop(mAdsHelper, mAdsStarted, this);
        mAdsStarted = false;
    }

    /**
     * Shows the interstitial when this is one of the transition points set and one is ready, with
     * DialogInterstitialLoading up just before. Returns whether it goes on to show.
     */
    boolean showInterstitialAt(InterstitialTransitionPoint point) {
        // For example with TAP_SETTINGS_BUTTON set, a call for BACK_FROM_PREVIEW_BUTTON returns
        // false, while TAP_SETTINGS_AND_BACK_FROM_PREVIEW_BUTTON passes both points.
        if (!mAdsStarted || (mInterstitialTransitionPoint != point
                && mInterstitialTransitionPoint != InterstitialTransitionPoint.TAP_SETTINGS_AND_BACK_FROM_PREVIEW_BUTTON)) {
            return false;
        }
        mAdsHelper.prepareInterstital();
        // Not ready: the caller carries on as if no interstitial were set.
        if (!mAdsHelper.checkInterstitialState()) {
            return false;
        }
        DialogInterstitialLoading.newInstance(0).show(getSupportFragmentManager(), TAG_DIALOG_INTERSTITIAL_LOADING);
        // The show runs on a later pass of the main thread's message loop, after this method
        // returns; if ads stopped meanwhile or the show fails, onInterstitialClosed still removes
        // the loading dialog and opens a pending settings screen.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!mAdsStarted || !mAdsHelper.showInterstitial()) {
                    onInterstitialClosed();
                }
            }
        });
        return true;
    }

    @Override
    public void onInterstitialOpened() {
        dismissDialog(TAG_DIALOG_INTERSTITIAL_LOADING);
    }

    @Override
    public void onInterstitialClosed() {
        dismissDialog(TAG_DIALOG_INTERSTITIAL_LOADING);
        if (mOpenSettingsAfterInterstitial) {
            // Cleared before opening so that a later close doesn't open settings a second time.
            mOpenSettingsAfterInterstitial = false;
            openSettings();
        }
    }

    @Override
    public void onInterstitialLoaded() {
    }

    //endregion

    //region CONSENT

    @Override
    public void onFailedToUpdateConsentInfo(String errorDescription) {
        // Ads go on as they are; the next start asks again.
    }

    @Override
    public void onConsentInfoUpdated(GDPRBaseManager.ConsentStatusMapped status) {
        // UNKNOWN stores nothing; the form is shown only for a request from the EEA or an unknown
        // location, and only when no consent dialog is present.
        if (status == GDPRBaseManager.ConsentStatusMapped.UNKNOWN) {
            if (mGDPRManager.isRequestLocationInEeaOrUnknown()
                    && getFragmentManager().findFragmentByTag(TAG_DIALOG_GDPR) == null) {
                mGDPRManager.showConsentForm();
            }
        } else if (status != null) {
            storeConsent(status);
        }
    }

    @Override
    public void onConsentForm(GDPRBaseManager.ConsentStatusMapped status) {
        // The form's answer goes to the manager, the preferences and the helper, and ads are
        // requested again so it takes effect.
        mGDPRManager.setConsentStatus(status);
        storeConsent(status);
        if (mAdsStarted) {
            mAdsHelper.requestAds();
        }
    }

    void storeConsent(GDPRBaseManager.ConsentStatusMapped status) {
        // Only PERSONALIZED is stored as personal; any other status is stored as non-personal, and
        // the collected flag makes ScreenAds.start pass the stored choice on later starts.
        boolean personal = status == GDPRBaseManager.ConsentStatusMapped.PERSONALIZED;
        mPrefs.edit().putBoolean(PreferenceKeys.PREF_AD_CONSENT_COLLECTED, true)
                .putBoolean(PreferenceKeys.PREF_AD_PERSONAL, personal).apply();
        // The stored values reach later helpers through ScreenAds.start; the current one, when
        // present, is updated here.
        if (mAdsHelper != null) {
            mAdsHelper.setPersonalized(personal);
        }
    }

    //endregion
}
