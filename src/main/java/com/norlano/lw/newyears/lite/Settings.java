/*
 * Configures the settings screens for the free build. It supplies the ad helper, flavor config and
 * billing manager, and registers two screens, main and colors. It also picks promo rows and hides
 * holiday options based on the device's country. Click handling sends each preference key to one
 * of the base class's group checks, and summary updates show the chosen entry for the color and
 * amount lists. initUI sets the country flags that initScreen reads later.
 */
package com.norlano.lw.newyears.lite;

import android.preference.CheckBoxPreference;
import android.preference.PreferenceCategory;

import app.billing.IabManager;

import com.norlano.lw.newyears.lite.ads.LiteAdsHelper;
import com.norlano.lw.newyears.lite.billing.LiteBillingData;
import com.norlano.ui.SettingsBasePreferenceActivity;
import com.norlano.ui.ads.AdsHelperInterface;
import com.norlano.ui.flavor.FlavorConfigBase;
import com.norlano.ui.promo.PromoAppsHelper;
import com.gmc.newyears.livewallpaper.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Settings extends SettingsBasePreferenceActivity {

    /**
     * Both flags start false and become true only in initUI, so a failed locale lookup leaves both
     * holiday options hidden.
     */
    boolean mIsUSCountry = false;
    boolean mIsINCountry = false;

    @Override
    protected AdsHelperInterface getAdsHelper() {
        return new LiteAdsHelper(this, AdsHelperInterface.AdScreen.SETTINGS);
    }

    @Override
    protected FlavorConfigBase getFlavorConfig() {
        return new LiteFlavorConfig(this);
    }

    @Override
    protected IabManager getIabManager() {
        return new IabManager(this, new LiteBillingData());
    }

    @Override
    public void initScreen(SettingAction settingsAction) {

        // Only the main screen holds the year category; the colors screen is left untouched.
        if (settingsAction.mPreferenceScreen == PreferenceScreen.MAIN) {

            try {
                // The Fourth of July option is removed unless the country check matched "us".
                if (!mIsUSCountry) {
                    PreferenceCategory prefCatYear = (PreferenceCategory) findPreference("key_cat_year");
                    CheckBoxPreference enable4thJulyPref = (CheckBoxPreference)
                            prefCatYear.findPreference("key_pref_enable_4thJuly");
                    // Each removal has its own try block, so if the category or option is missing,
                    // the next removal still runs.
                    prefCatYear.removePreference(enable4thJulyPref);
                }
            } catch (Exception ex) {
            }

            try {
                // The Diwali option is removed the same way unless the country check matched "in".
                if (!mIsINCountry) {
                    PreferenceCategory prefCatYear = (PreferenceCategory) findPreference("key_cat_year");
                    CheckBoxPreference enableDiwaliPref = (CheckBoxPreference) prefCatYear.findPreference("key_pref_enable_diwali");
                    prefCatYear.removePreference(enableDiwaliPref);
                }
            } catch (Exception ex) {

            }
        }

    }

    @Override
    public void initUI() {

        // The order of screen, XML resource and extras must match the PreferenceScreen values that
        // initScreen and onPreferenceTreeClick test.
        mSettingActions = new SettingAction[]{
                new SettingAction(PreferenceScreen.MAIN, R.xml.preference_settings, new SettingIntentExtra[0]),
                new SettingAction(PreferenceScreen.COLORS, R.xml.preference_colors, new SettingIntentExtra[0])};

        try {
            // getCountry gives the region of the current configuration's locale, which is
            // lowercased before the substring checks below.
            String locale = getResources().getConfiguration().locale.getCountry();
            System.out.println("locale:" + locale);
            if (locale != null && locale.toLowerCase().contains("us")) {
                mIsUSCountry = true;
            }
            if (locale != null && locale.toLowerCase().contains("in")) {
                mIsINCountry = true;
            }
        } catch (Exception ex) {

        }

        // The two branches differ only in the last second-row app: HEARTS for the "in" match,
        // CHRISTMAS_TIME otherwise.
        if (mIsINCountry) {
            mFeaturedFreeAppsFirstRow = new PromoAppsHelper.AppName[]{
                    PromoAppsHelper.AppName.CHRISTMAS_COUNTDOWN, PromoAppsHelper.AppName.CHRISTMAS_COUNTDOWN};
            mFeaturedFreeAppsSecondRow = new PromoAppsHelper.AppName[]{
                    PromoAppsHelper.AppName.NEW_YEAR_COUNTDOWN, PromoAppsHelper.AppName.HEARTS};
        } else {
            mFeaturedFreeAppsFirstRow = new PromoAppsHelper.AppName[]{
                    PromoAppsHelper.AppName.CHRISTMAS_COUNTDOWN, PromoAppsHelper.AppName.CHRISTMAS_COUNTDOWN};
            mFeaturedFreeAppsSecondRow = new PromoAppsHelper.AppName[]{
                    PromoAppsHelper.AppName.NEW_YEAR_COUNTDOWN, PromoAppsHelper.AppName.CHRISTMAS_TIME};
        }

        // Main screen preferences:
        mPreferenceKeysToUpdateArrayList = new ArrayList<PreferenceKey>() {{
            // Both keys are listed as main-screen keys, so updateSummary below gets called for the
            // color and amount lists.
            add(new PreferenceKey(PreferenceScreen.MAIN,
                    getString(R.string.pref_key_color), true, false));
            add(new PreferenceKey(PreferenceScreen.MAIN,
                    getString(R.string.pref_key_ampunt), true, false));
        }};
    }

    /**
     * Checks run in order, so a key is matched by at most one branch. For example,
     * "key_pref_enable_diwali" fails the first two checks and matches the year list, so the whole
     * four-key group goes to refreshCheckGroupPreference.
     */
    @Override
    public void onPreferenceTreeClick(String key) {

        // For sub-settings screens, open the corresponding Preference Screen:
        List<String> fireworkTypeSettings = Arrays.asList("pref_firework_sphere",
                "key_pref_sphere_sparks", "key_pref_sphere_double",
                "pref_firework_radial", "key_pref_radial_sparks", "key_pref_radial_double",
                "key_pref_volcano");
        List<String> enabledYears = Arrays.asList("key_pref_enable_diwali",
                "key_pref_enable_4thJuly",
                "key_pref_enable_year2019",
                "key_pref_enable_year2020");
        if (key.equalsIgnoreCase("pref_screen_fireworks_colors")) {
            openPreferenceScreen(PreferenceScreen.COLORS);
        } else if (key.contains("pref_firework_color_")) {
            verifyAtLeastOneCheckIsActive(key, new String[]{"pref_firework_color_orange",
                    "pref_firework_color_yellow", "pref_firework_color_green",
                    "pref_firework_color_blue", "pref_firework_color_purple",
                    "pref_firework_color_red"});
        } else if (enabledYears.contains(key)) {
            // The helpers take arrays, so the fixed list is turned into an array of the same keys
            // in the same order.
            String[] preferencesKeysList = enabledYears.toArray(new String[0]);
            refreshCheckGroupPreference(preferencesKeysList, key, false);
        } else if (fireworkTypeSettings.contains(key)) {
            String[] preferencesKeysList = fireworkTypeSettings.toArray(new String[0]);
            // The clicked firework-type key is checked against all seven type keys.
            verifyAtLeastOneCheckIsActive(key, preferencesKeysList);
        }
    }

    /**
     * Tags each SettingAction and PreferenceKey with the screen it belongs to.
     */
    public enum PreferenceScreen {MAIN, COLORS}

    @Override
    public void updateSummary(PreferenceKey preferenceKey) {
        // The base update runs first, and the list-specific summary below then sets its value on
        // top of it.
        super.updateSummary(preferenceKey);
        String key = preferenceKey.mPreferenceKey;
        try {
            if (key.equals(getString(R.string.pref_key_color))) {
                // The color list is given both entries and entry values, while the amount list
                // below is given entries only.
                setSelectedEntryOnSummary(key, R.array.entries_list_preference, R.array.entryvalues_list_preference);
            } else if (key.equals(getString(R.string.pref_key_ampunt))) {
                setSelectedEntryOnSummary(key, R.array.entries_list_preference_amount);
            }
        } catch (Exception ex) {
        }
    }
}
