package com.norlano.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;
import android.preference.TwoStatePreference;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.norlano.ui.ads.AdsActionsInterface;
import com.norlano.ui.ads.AdsHelperInterface;
import com.norlano.ui.billing.IabBaseManager;
import com.norlano.ui.billing.IabListener;
import com.norlano.ui.flavor.FlavorConfigBase;
import com.norlano.ui.preferences.Buy;
import com.norlano.ui.promo.PromoAppsHelper;
import com.norlano.ui.promo.StoreSettings;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Base of the settings screens. Each SettingAction is one screen (a preference file) shown by its
 * own instance of the activity, under a toolbar and above the ad area; the instance shows the
 * screen named by the intent extra EXTRA_PREFERENCE_SCREEN, the first action without it. The
 * preferences live in the file named by the package, the one the wallpaper service reads. The
 * screen holding them also shows the buy preference (key R.string.pref_key_buy) and the promo apps
 * (category R.string.pref_cat_morelws_locked) while unpaid. The subclass fills the fields in
 * initUI and names its parts through the abstract getters.
 */
public abstract class SettingsBasePreferenceActivity extends AppCompatPreferenceActivity
        implements AdsActionsInterface, IabListener, DialogIabUnlock.ActionsInterface,
        SharedPreferences.OnSharedPreferenceChangeListener {

    /** The name of the screen enum constant an instance shows. */
    public static final String EXTRA_PREFERENCE_SCREEN = "preference_screen";

    static final String TAG_DIALOG_IAB_UNLOCK = "dialog_iabunlock";

    /** A string extra handed to the instance that opens a screen. */
    public static class SettingIntentExtra {
        public String mKey;
        public String mValue;

        public SettingIntentExtra(String key, String value) {
            mKey = key;
            mValue = value;
        }
    }

    /** One screen: the subclass's screen enum constant and its preference file. */
    public static class SettingAction {
        public Enum<?> mPreferenceScreen;
        public int mXmlResource;
        public SettingIntentExtra[] mIntentExtras;

        public SettingAction(Enum<?> preferenceScreen, int xmlResource, SettingIntentExtra[] intentExtras) {
            mPreferenceScreen = preferenceScreen;
            mXmlResource = xmlResource;
            mIntentExtras = intentExtras;
        }
    }

    /**
     * A preference of one screen: with mUpdateSummary, updateSummary runs for it when the screen
     * opens and whenever its value changes; with mPaidOnly it is enabled only once paid.
     * mPreference is the preference on screen (null on other screens).
     */
    public static class PreferenceKey {
        public Enum<?> mPreferenceScreen;
        public String mPreferenceKey;
        public boolean mUpdateSummary;
        public boolean mPaidOnly;
        public Preference mPreference;

        public PreferenceKey(Enum<?> preferenceScreen, String preferenceKey, boolean updateSummary, boolean paidOnly) {
            mPreferenceScreen = preferenceScreen;
            mPreferenceKey = preferenceKey;
            mUpdateSummary = updateSummary;
            mPaidOnly = paidOnly;
        }
    }

    // Filled by the subclass in initUI.
    protected SettingAction[] mSettingActions = new SettingAction[0];
    protected PromoAppsHelper.AppName[] mFeaturedFreeAppsFirstRow;
    protected PromoAppsHelper.AppName[] mFeaturedFreeAppsSecondRow;
    protected ArrayList<PreferenceKey> mPreferenceKeysToUpdateArrayList = new ArrayList<PreferenceKey>();

    /** The preference file WS, WelcomeActivity and these screens share. */
    protected SharedPreferences mPrefs;

    SettingAction mSettingAction;
    AdsHelperInterface mAdsHelper;
    IabBaseManager mIabManager;
    FlavorConfigBase mFlavorConfig;
    PromoAppsHelper mPromoAppsHelper;
    boolean mPaid;
    boolean mAdsStarted;

    protected abstract AdsHelperInterface getAdsHelper();

    protected abstract FlavorConfigBase getFlavorConfig();

    protected abstract IabBaseManager getIabManager();

    /** Fills mSettingActions, the promo rows and mPreferenceKeysToUpdateArrayList. */
    public abstract void initUI();

    /** Adjusts the screen of the given action once its preferences are added. */
    public abstract void initScreen(SettingAction settingAction);

    /** A tap on the preference with this key; its new value is already stored. */
    public abstract void onPreferenceTreeClick(String key);

    //region LIFECYCLE

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPrefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        setContentView(R.layout.aui_settings_view);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        initUI();
        mSettingAction = findSettingAction(getIntent().getStringExtra(EXTRA_PREFERENCE_SCREEN));

        getPreferenceManager().setSharedPreferencesName(getPackageName());
        addPreferencesFromResource(mSettingAction.mXmlResource);

        mFlavorConfig = getFlavorConfig();
        mIabManager = getIabManager();
        mIabManager.setSharedPreferences(mPrefs);
        mPaid = mIabManager.checkPurchaseState();

        initScreen(mSettingAction);

        for (PreferenceKey preferenceKey : mPreferenceKeysToUpdateArrayList) {
            if (preferenceKey.mPreferenceScreen == mSettingAction.mPreferenceScreen) {
                preferenceKey.mPreference = findPreference(preferenceKey.mPreferenceKey);
                if (preferenceKey.mPreference != null && preferenceKey.mUpdateSummary) {
                    updateSummary(preferenceKey);
                }
            }
        }

        mPromoAppsHelper = new PromoAppsHelper(this, mFeaturedFreeAppsFirstRow, mFeaturedFreeAppsSecondRow);
        mPromoAppsHelper.getPreferences();
        showPrice();
        applyPaidState();
        if (!mPaid) {
            // Each visit shows the next app of each row.
            mPromoAppsHelper.addPreferences(true);
            startAds();
        }
        mPrefs.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mAdsStarted) {
            mAdsHelper.resumeBanner();
        }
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
        mPrefs.unregisterOnSharedPreferenceChangeListener(this);
        if (mAdsStarted) {
            mAdsHelper.destroyBanner();
            mAdsStarted = false;
        }
        mIabManager.dispose();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!mIabManager.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    //endregion

    //region SCREENS

    SettingAction findSettingAction(String screenName) {
        for (SettingAction settingAction : mSettingActions) {
            if (settingAction.mPreferenceScreen.name().equals(screenName)) {
                return settingAction;
            }
        }
        return mSettingActions[0];
    }

    /** Opens the screen of this enum constant in a new instance; back returns here. */
    public void openPreferenceScreen(Enum<?> preferenceScreen) {
        SettingAction settingAction = findSettingAction(preferenceScreen.name());
        Intent intent = new Intent(this, getClass());
        intent.putExtra(EXTRA_PREFERENCE_SCREEN, settingAction.mPreferenceScreen.name());
        for (SettingIntentExtra extra : settingAction.mIntentExtras) {
            intent.putExtra(extra.mKey, extra.mValue);
        }
        startActivity(intent);
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        String key = preference.getKey();
        if (key != null) {
            if (key.equals(getString(R.string.pref_key_buy))) {
                DialogIabUnlock.newInstance(R.string.unlock_title, getCachedPrice())
                        .show(getFragmentManager(), TAG_DIALOG_IAB_UNLOCK);
                return true;
            }
            if (mPromoAppsHelper.checkClick(key)) {
                StoreSettings.openStore(this, mFlavorConfig.getStore(),
                        mPromoAppsHelper.getPackage(mFlavorConfig.getStore(), key),
                        mPromoAppsHelper.getGooglePlayTrackTrail());
                mPromoAppsHelper.addPreferences(true);
                return true;
            }
            onPreferenceTreeClick(key);
        }
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // a check box written elsewhere (the wallpaper) shows the stored value
        Preference preference = findPreference(key);
        if (preference instanceof TwoStatePreference) {
            ((TwoStatePreference) preference).setChecked(sharedPreferences.getBoolean(key, false));
        }
        for (PreferenceKey preferenceKey : mPreferenceKeysToUpdateArrayList) {
            if (preferenceKey.mPreference != null && preferenceKey.mUpdateSummary
                    && preferenceKey.mPreferenceKey.equals(key)) {
                updateSummary(preferenceKey);
            }
        }
    }

    /** Brings the summary of this preference up to date; subclasses add their own summaries. */
    public void updateSummary(PreferenceKey preferenceKey) {
        preferenceKey.mPreference = findPreference(preferenceKey.mPreferenceKey);
    }

    /** Shows, as the summary, the entry whose value (from valuesRes) is stored under key. */
    public void setSelectedEntryOnSummary(String key, int entriesRes, int valuesRes) {
        String value = mPrefs.getString(key, null);
        setEntryOnSummary(key, entriesRes, Arrays.asList(getResources().getStringArray(valuesRes)).indexOf(value));
    }

    /** Shows, as the summary, the entry at the index stored under key. */
    public void setSelectedEntryOnSummary(String key, int entriesRes) {
        int index = -1;
        try {
            index = Integer.parseInt(mPrefs.getString(key, ""));
        } catch (NumberFormatException e) {
        }
        setEntryOnSummary(key, entriesRes, index);
    }

    void setEntryOnSummary(String key, int entriesRes, int index) {
        Preference preference = findPreference(key);
        String[] entries = getResources().getStringArray(entriesRes);
        if (preference != null && index >= 0 && index < entries.length) {
            preference.setSummary(entries[index]);
        }
    }

    boolean isChecked(String key) {
        Preference preference = findPreference(key);
        if (preference instanceof TwoStatePreference) {
            return ((TwoStatePreference) preference).isChecked();
        }
        return mPrefs.getBoolean(key, false);
    }

    void setChecked(String key, boolean checked) {
        Preference preference = findPreference(key);
        if (preference instanceof TwoStatePreference) {
            ((TwoStatePreference) preference).setChecked(checked);
        } else if (mPrefs.getBoolean(key, false) != checked) {
            mPrefs.edit().putBoolean(key, checked).commit();
        }
    }

    /** Keeps at least one of keys checked: when key was the last one turned off, it goes back on. */
    public void verifyAtLeastOneCheckIsActive(String key, String[] keys) {
        for (String k : keys) {
            if (isChecked(k)) {
                return;
            }
        }
        setChecked(key, true);
    }

    /**
     * Makes keys one group: checking key turns the others off; turning it off leaves none checked
     * unless keepOneChecked, which turns it back on.
     */
    public void refreshCheckGroupPreference(String[] keys, String key, boolean keepOneChecked) {
        if (isChecked(key)) {
            for (String k : keys) {
                if (!k.equals(key)) {
                    setChecked(k, false);
                }
            }
        } else if (keepOneChecked) {
            setChecked(key, true);
        }
    }

    static PreferenceGroup findParent(PreferenceGroup group, Preference preference) {
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            Preference child = group.getPreference(i);
            if (child == preference) {
                return group;
            }
            if (child instanceof PreferenceGroup) {
                PreferenceGroup parent = findParent((PreferenceGroup) child, preference);
                if (parent != null) {
                    return parent;
                }
            }
        }
        return null;
    }

    //endregion

    //region BILLING

    String getCachedPrice() {
        // IabManager caches each product's price under its id.
        return mPrefs.getString(mIabManager.getLastSKU(), "");
    }

    void showPrice() {
        Preference buy = findPreference(getString(R.string.pref_key_buy));
        if (buy instanceof Buy) {
            ((Buy) buy).setPrice(getCachedPrice());
        }
    }

    /** Once paid, the buy preference, the promo apps and the ad area go; paid-only ones come on. */
    void applyPaidState() {
        for (PreferenceKey preferenceKey : mPreferenceKeysToUpdateArrayList) {
            if (preferenceKey.mPreference != null && preferenceKey.mPaidOnly) {
                preferenceKey.mPreference.setEnabled(mPaid);
            }
        }
        if (!mPaid) {
            return;
        }
        Preference buy = findPreference(getString(R.string.pref_key_buy));
        if (buy != null) {
            PreferenceGroup parent = findParent(getPreferenceScreen(), buy);
            if (parent != null) {
                parent.removePreference(buy);
            }
        }
        mPromoAppsHelper.removePreferences();
        findViewById(R.id.promoAdContainer).setVisibility(android.view.View.GONE);
    }

    void refreshPurchase() {
        showPrice();
        boolean paid = mIabManager.checkPurchaseState();
        if (paid != mPaid) {
            mPaid = paid;
            // The wallpaper re-applies the purchase state when this key changes.
            mPrefs.edit().putLong(getString(R.string.key_pref_check_purchase_state),
                    System.currentTimeMillis()).commit();
            if (mPaid) {
                applyPaidState();
                stopAds();
            } else {
                // A purchase taken back: the screen is built again with buy, promo apps and ads.
                recreate();
            }
        }
    }

    @Override
    public void doBuyClick() {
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

    //endregion

    //region ADS

    void startAds() {
        mAdsHelper = getAdsHelper();
        ScreenAds.start(mAdsHelper, this, mPrefs, mPromoAppsHelper);
        mAdsStarted = true;
    }

    void stopAds() {
        ScreenAds.stop(mAdsHelper, mAdsStarted, this);
        mAdsStarted = false;
    }

    // The settings screens show no interstitial.
    @Override
    public void onInterstitialOpened() {
    }

    @Override
    public void onInterstitialClosed() {
    }

    @Override
    public void onInterstitialLoaded() {
    }

    //endregion
}
