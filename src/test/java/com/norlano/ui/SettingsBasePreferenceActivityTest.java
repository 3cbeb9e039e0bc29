/*
 * Tests SettingsBasePreferenceActivity through Host, a subclass that supplies an ads helper, a
 * flavor config and a billing manager. In initUI, Host lists two screens built from the program's
 * preference XML files, one promo app per row and two preference keys to update. start() builds
 * Host with an optional screen-name extra and lets PreferenceHost settle pending work. The tests
 * cover screen fallback and extras passed on, a paid-only key kept disabled, a summary left alone
 * for an unknown value, a year group that keeps one box checked, and the message shown for a
 * pending purchase.
 */
package com.norlano.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.Preference;

import com.norlano.ui.ads.AdsHelperInterface;
import com.norlano.ui.billing.IabBaseManager;
import com.norlano.ui.billing.IabListener;
import com.norlano.ui.flavor.FlavorConfigBase;
import com.norlano.ui.preferences.PreferenceHost;
import com.norlano.ui.promo.PromoAppsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The base's own rules, through a small screen set of its own on the program's preference files. */
@RunWith(RobolectricTestRunner.class)
public class SettingsBasePreferenceActivityTest {

    /**
     * Enum names travel as the screen extra, for example "SECOND".
     */
    enum Screen {FIRST, SECOND}

    /**
     * Year keys handled as one check group in onPreferenceTreeClick.
     */
    static final String[] YEARS = {"key_pref_enable_year2019", "key_pref_enable_year2020"};

    public static class Host extends SettingsBasePreferenceActivity {
        @Override
        protected AdsHelperInterface getAdsHelper() {
            return new app.ads.AdmobAdsHelper(this, false);
        }

        @Override
        protected FlavorConfigBase getFlavorConfig() {
            return new FlavorConfigBase(this);
        }

        @Override
        protected IabBaseManager getIabManager() {
            return new IabBaseManager();
        }

        @Override
        public void initUI() {
            // FIRST passes no extras; SECOND passes from=first to the activity it starts, which
            // the first test reads back.
            mSettingActions = new SettingAction[]{
                    new SettingAction(Screen.FIRST, R.xml.preference_settings, new SettingIntentExtra[0]),
                    new SettingAction(Screen.SECOND, R.xml.preference_colors,
                            new SettingIntentExtra[]{new SettingIntentExtra("from", "first")})};
            mFeaturedFreeAppsFirstRow = new PromoAppsHelper.AppName[]{PromoAppsHelper.AppName.HEARTS};
            mFeaturedFreeAppsSecondRow = new PromoAppsHelper.AppName[]{PromoAppsHelper.AppName.SPARKS};
            // In the tests below, the volcano key is the one kept disabled until purchase, and the
            // colour key is the one whose summary shows its entry.
            mPreferenceKeysToUpdateArrayList.add(new PreferenceKey(Screen.FIRST, "key_pref_volcano", false, true));
            mPreferenceKeysToUpdateArrayList.add(new PreferenceKey(Screen.FIRST, "pref_key_color", true, false));
        }

        @Override
        public void initScreen(SettingAction settingAction) {
        }

        @Override
        public void onPreferenceTreeClick(String key) {
            // Only year keys form the group; true makes it keep at least one box checked.
            if (key.startsWith("key_pref_enable_year")) {
                refreshCheckGroupPreference(YEARS, key, true);
            }
        }

        @Override
        public void updateSummary(PreferenceKey preferenceKey) {
            // The base summary is set first, then replaced by the entry matching the stored value.
            super.updateSummary(preferenceKey);
            setSelectedEntryOnSummary(preferenceKey.mPreferenceKey, R.array.entries_list_preference,
                    R.array.entryvalues_list_preference);
        }
    }

    Host start(String screen) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Host.class);
        // A null screen adds no extra, so the first screen opens.
        if (screen != null) {
            intent.putExtra(SettingsBasePreferenceActivity.EXTRA_PREFERENCE_SCREEN, screen);
        }
        Host host = Robolectric.buildActivity(Host.class, intent).setup().get();
        PreferenceHost.idle();
        return host;
    }

    @Test
    public void aScreenOpensWithItsExtrasAndAnUnknownOneFallsBackToTheFirst() {
        // An unknown screen name falls back to FIRST, the screen that holds pref_key_color.
        Host host = start("NONE");
        assertNotNull(host.findPreference("pref_key_color"));
        // Opening another screen starts a new activity carrying the screen's name and its listed
        // extras.
        host.openPreferenceScreen(Screen.SECOND);
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals("SECOND", next.getStringExtra(SettingsBasePreferenceActivity.EXTRA_PREFERENCE_SCREEN));
        assertEquals("first", next.getStringExtra("from"));
    }

    @Test
    public void paidOnlyPreferencesWaitForThePurchase() {
        Host host = start(null);
        // The volcano key stays disabled while unpurchased; the sparks key is not on the paid
        // list.
        assertFalse(host.findPreference("key_pref_volcano").isEnabled());
        assertTrue(host.findPreference("key_pref_sphere_sparks").isEnabled());
    }

    @Test
    public void aStoredValueWithoutEntryLeavesTheSummary() {
        Host host = start(null);
        Preference color = host.findPreference("pref_key_color");
        assertEquals("Blue", color.getSummary().toString());
        // A stored value with no matching entry leaves the previous summary in place.
        host.mPrefs.edit().putString("pref_key_color", "9").commit();
        assertEquals("Blue", color.getSummary().toString());
    }

    @Test
    public void aGroupThatKeepsOneCheckedTurnsTheLastOneBackOn() {
        Host host = start(null);
        // Checking 2019 unchecks 2020. Unchecking 2019 would then leave none checked, so it is
        // turned back on and stored as true.
        PreferenceHost.click(host, YEARS[0]);
        assertFalse(((CheckBoxPreference) host.findPreference(YEARS[1])).isChecked());
        PreferenceHost.click(host, YEARS[0]);
        assertTrue(((CheckBoxPreference) host.findPreference(YEARS[0])).isChecked());
        assertTrue(host.mPrefs.getBoolean(YEARS[0], false));
    }

    @Test
    public void aPendingPurchaseIsToldAsPending() {
        Host host = start(null);
        // A PENDING response shows the purchase-pending text as a toast.
        host.onIabPurchaseNotOK(IabListener.ResponseCode.PENDING);
        assertEquals(host.getString(R.string.purchase_pending), ShadowToast.getTextOfLatestToast());
    }
}
