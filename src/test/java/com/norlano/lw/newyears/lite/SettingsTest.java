/*
 * Drives the Settings preference activity under Robolectric the way a user would, then checks the
 * screen, the stored preferences and the running wallpaper. start builds a Settings activity and
 * makes it the target of click and checked, so after the colors screen opens, the helpers act on
 * that second activity. Some tests first run the wallpaper service's renderer through runWallpaper
 * and read its private fields with get, to see that preference changes reach it. prefs is the
 * store that Settings writes, usually read back with a default opposite to the expected value so
 * that a missing key fails the test. The billing catalog is a static list that is emptied after
 * each test.
 */
package com.norlano.lw.newyears.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.opengl.GLSurfaceView;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceCategory;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.billing.IabManager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetails;
import com.gmc.newyears.livewallpaper.R;
import com.norlano.lw.newyears.lite.billing.LiteBillingData;
import com.norlano.lw.newyears.lite.lw.LiveWallpaperRenderer;
import com.norlano.lw.newyears.lite.lw.WS;
import com.norlano.ui.DialogIabUnlock;
import com.norlano.ui.SettingsBasePreferenceActivity;
import com.norlano.ui.preferences.Buy;
import com.norlano.ui.preferences.PreferenceHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;

/** The jobs of the settings screen, run through Settings as a user would. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * The order matters: theSixColorsKeepOneChecked clicks the keys in this order, so COLORS[5] is
     * the last one left on.
     */
    static final String[] COLORS = {"pref_firework_color_orange", "pref_firework_color_yellow",
            "pref_firework_color_green", "pref_firework_color_blue", "pref_firework_color_purple",
            "pref_firework_color_red"};
    /**
     * The seven firework type keys on the main screen. key_pref_volcano comes last, so it is the
     * one kept on when every key is clicked.
     */
    static final String[] TYPES = {"pref_firework_sphere", "key_pref_sphere_sparks",
            "key_pref_sphere_double", "pref_firework_radial", "key_pref_radial_sparks",
            "key_pref_radial_double", "key_pref_volcano"};

    /**
     * The tests read this store directly to confirm what a click saved; the file is named after
     * the package.
     */
    SharedPreferences prefs;
    /**
     * Only runWallpaper writes this. It is a field and not a local variable, so the engine stays
     * reachable for the rest of the test.
     */
    Object wallpaperEngine;
    /**
     * start replaces both fields on each call, so they always point at the most recently started
     * Settings.
     */
    ActivityController<Settings> controller;
    Settings activity;

    @Before
    public void setUp() {
        Context app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
    }

    Settings start(Intent intent) {
        // setup() runs create, start and resume, so the preferences are attached before any click.
        controller = Robolectric.buildActivity(Settings.class, intent).setup();
        activity = controller.get();
        PreferenceHost.idle();
        return activity;
    }

    Settings start() {
        return start(new Intent(RuntimeEnvironment.getApplication(), Settings.class));
    }

    void click(String key) {
        // Acts on whichever Settings activity start returned last.
        PreferenceHost.click(activity, key);
    }

    boolean checked(String key) {
        // Fails the test here if the key is absent, because findPreference returns null, or if its
        // preference is not a checkbox.
        return ((CheckBoxPreference) activity.findPreference(key)).isChecked();
    }

    @After
    public void emptyStore() {
        // BillingClient.products is static, so without this a product added by one test would show
        // a price in the next.
        BillingClient.products.clear();
    }

    Intent colorsScreen() {
        // The extra's value matches what the main screen's colors entry sends, which
        // colorsEntryOpensTheColorsScreenAndBackReturns checks.
        return new Intent(RuntimeEnvironment.getApplication(), Settings.class)
                .putExtra(SettingsBasePreferenceActivity.EXTRA_PREFERENCE_SCREEN, "COLORS");
    }

    /**
     * Reads a private field by reflection, trying the object's own class and then each superclass
     * in turn, so fields declared in a base class are found too.
     */
    static Object get(Object object, String name) throws Exception {
        for (Class<?> c = object.getClass(); ; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(object);
            } catch (NoSuchFieldException e) {
                // superclass
            }
        }
    }

    @Test
    public void startShowsToolbarAndSummariesThatFollowChanges() {
        start();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals(activity.getString(R.string.settings_title), toolbar.getTitle().toString());
        ListPreference color = (ListPreference) activity.findPreference("pref_key_color");
        ListPreference amount = (ListPreference) activity.findPreference("pref_key_ampunt");
        // The defaults before any change are colour Blue and amount Changing.
        assertEquals("Blue", color.getSummary().toString());
        assertEquals("Changing", amount.getSummary().toString());

        // Values map to entries: colour "2" shows Red and amount "0" shows Few, so each summary
        // follows its setValue call.
        color.setValue("2");
        amount.setValue("0");
        assertEquals("Red", color.getSummary().toString());
        assertEquals("Few", amount.getSummary().toString());
        // US: the 4th of July stays, Diwali goes
        assertNotNull(activity.findPreference("key_pref_enable_4thJuly"));
        assertNull(activity.findPreference("key_pref_enable_diwali"));
    }

    @Test
    @Config(qualifiers = "en-rIN")
    public void inIndiaDiwaliStaysAndThe4thOfJulyGoes() {
        // The qualifier sets an India locale for this test only; the other tests use the default
        // US locale.
        start();
        assertNotNull(activity.findPreference("key_pref_enable_diwali"));
        assertNull(activity.findPreference("key_pref_enable_4thJuly"));
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void elsewhereBothHolidaysGo() {
        // A German locale, which is neither the US nor India.
        start();
        assertNull(activity.findPreference("key_pref_enable_4thJuly"));
        assertNull(activity.findPreference("key_pref_enable_diwali"));
        // The 2020 toggle is still shown outside the US and India.
        assertNotNull(activity.findPreference("key_pref_enable_year2020"));
    }

    @Test
    public void colorsEntryOpensTheColorsScreenAndBackReturns() {
        Settings main = start();
        // The entry starts a new Settings activity that carries the screen name, rather than
        // changing the current one.
        click("pref_screen_fireworks_colors");
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals("COLORS", next.getStringExtra(SettingsBasePreferenceActivity.EXTRA_PREFERENCE_SCREEN));

        // Starts the second activity, which start makes the target of checked and findPreference.
        start(next);
        for (String key : COLORS) {
            assertTrue(checked(key));
        }
        assertNull(activity.findPreference("pref_key_color"));
        // Back finishes only the colors screen, and the main screen stays open.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertFalse(main.isFinishing());
    }

    @Test
    public void theSixColorsKeepOneChecked() {
        start(colorsScreen());
        for (String key : COLORS) {
            click(key);
        }
        // the last one turned off is back on
        for (int i = 0; i < 5; i++) {
            // The default is true, so this passes only if false was actually stored.
            assertFalse(prefs.getBoolean(COLORS[i], true));
        }
        assertTrue(checked(COLORS[5]));
        assertTrue(prefs.getBoolean(COLORS[5], false));
        // With COLORS[0] back on, COLORS[5] is no longer the last one checked and may be turned
        // off.
        click(COLORS[0]);
        click(COLORS[5]);
        assertFalse(checked(COLORS[5]));
    }

    @Test
    public void theFireworkTypesKeepOneChecked() {
        start();
        for (String key : TYPES) {
            click(key);
        }
        assertTrue(checked("key_pref_volcano"));
        assertFalse(checked("pref_firework_sphere"));
        // Turning a sphere type back on first lets volcano go off, and the store then holds false
        // for it.
        click("pref_firework_sphere");
        click("key_pref_volcano");
        assertFalse(prefs.getBoolean("key_pref_volcano", true));
    }

    /** The wallpaper's renderer, running with a surface as the system runs it. */
    Object runWallpaper() throws Exception {
        // setupService creates the service, and onCreateEngine makes the engine and its renderer.
        WS service = Robolectric.setupService(WS.class);
        // held as the system holds it: preferences keep their listeners weakly
        wallpaperEngine = service.onCreateEngine();
        // Takes the engine's renderer, then has it create its surface and size it to 1080x1920, in
        // the order GLSurfaceView calls these methods. The GL arguments are null because the test
        // drives the renderer by hand.
        Object renderer = get(wallpaperEngine, "renderer");
        ((GLSurfaceView.Renderer) renderer).onSurfaceCreated(null, null);
        ((GLSurfaceView.Renderer) renderer).onSurfaceChanged(null, 1080, 1920);
        return renderer;
    }

    @Test
    public void theYearTogglesActAsOneGroup() throws Exception {
        // The wallpaper runs before Settings starts, so the toggles below change a live scene.
        LiveWallpaperRenderer scene = (LiveWallpaperRenderer) get(runWallpaper(), "scene");
        start();
        PreferenceCategory years = (PreferenceCategory) activity.findPreference("key_cat_year");
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < years.getPreferenceCount(); i++) {
            shown.append(years.getPreference(i).getKey()).append(' ');
        }
        // The order under the default US locale is generic year, 2019, 2020 and then the 4th of
        // July, and Diwali is absent.
        assertEquals("key_pref_enable_year key_pref_enable_year2019 key_pref_enable_year2020 "
                + "key_pref_enable_4thJuly ", shown.toString());
        // 2020 is on before any click.
        assertTrue(checked("key_pref_enable_year2020"));
        click("key_pref_enable_year");
        // The generic year toggle selects the generic banner.
        assertEquals("banner_year", scene.getBanner());
        // a year turns the generic one off, and its row shows it
        click("key_pref_enable_year2019");
        assertEquals("banner_2019", scene.getBanner());
        assertFalse(checked("key_pref_enable_year"));
        assertTrue(checked("key_pref_enable_year2019"));
        // The 2019 click stored 2020 as off, though 2020 was on at the start.
        assertFalse(prefs.getBoolean("key_pref_enable_year2020", true));
        // A holiday toggle also clears the 2019 row.
        click("key_pref_enable_4thJuly");
        assertFalse(checked("key_pref_enable_year2019"));
        // all off is allowed
        click("key_pref_enable_4thJuly");
        for (String key : new String[]{"key_pref_enable_year2019", "key_pref_enable_year2020", "key_pref_enable_4thJuly"}) {
            assertFalse(prefs.getBoolean(key, true));
        }
    }

    @Test
    @Config(qualifiers = "en-rIN")
    public void diwaliTurnsOffTheHidden4thOfJuly() {
        // Committed before start so that Settings reads it when it opens. The 4th of July row
        // itself is hidden in this locale.
        prefs.edit().putBoolean("key_pref_enable_4thJuly", true).commit();
        start();
        click("key_pref_enable_diwali");
        assertTrue(prefs.getBoolean("key_pref_enable_diwali", false));
        assertFalse(prefs.getBoolean("key_pref_enable_4thJuly", true));
    }

    @Test
    public void changesReachTheRunningWallpaper() throws Exception {
        Object renderer = runWallpaper();
        start();
        ((ListPreference) activity.findPreference("pref_key_color")).setValue("4");
        // The value "4" set just above reaches the running renderer as the int 4, without
        // restarting the engine.
        assertEquals(4, get(renderer, "colorIndex"));
        click("key_pref_enable_sound");
        // Sound starts off, so one click turns it on.
        assertEquals(true, get(renderer, "soundEnabled"));
        click("pref_screen_fireworks_colors");
        start(shadowOf(activity).getNextStartedActivity());
        click("pref_firework_color_green");
        // Green starts checked, so clicking it on the colors screen turns the renderer's flag off.
        assertEquals(false, get(renderer, "fireworkGreen"));
    }

    @Test
    public void buyShowsTheStorePriceOpensTheUnlockDialogAndAFailedPurchaseIsTold() throws Exception {
        // Adds one product with id remove_ads at $1.99; emptyStore removes it after the test.
        BillingClient.products.add(new SkuDetails("{\"productId\":\"remove_ads\",\"price\":\"$1.99\"}"));
        start();
        Buy buy = (Buy) activity.findPreference(activity.getString(R.string.pref_key_buy));
        // getView builds the row as the list would, with the price taken from the catalog.
        View row = buy.getView(null, activity.getListView());
        assertEquals("$1.99", ((TextView) row.findViewById(R.id.textViewPrice)).getText().toString());

        click(activity.getString(R.string.pref_key_buy));
        // The unlock dialog is held by the platform fragment manager under the tag
        // dialog_iabunlock.
        DialogIabUnlock dialog = (DialogIabUnlock) activity.getFragmentManager().findFragmentByTag("dialog_iabunlock");
        assertEquals("$1.99", ((TextView) dialog.getDialog().findViewById(R.id.textViewBuy)).getText().toString());
        dialog.getDialog().findViewById(R.id.linearLayoutBuy).performClick();
        // Lets the purchase result arrive before the toast is read.
        PreferenceHost.idle();
        // the store sells nothing: the purchase fails, and stays unpaid
        assertEquals(activity.getString(R.string.purchase_failed), ShadowToast.getTextOfLatestToast());
        // The buy row is still shown, because nothing was bought.
        assertNotNull(activity.findPreference(activity.getString(R.string.pref_key_buy)));
    }

    @Test
    public void promoAppsShowOneOfEachRowMoveOnEachVisitAndOpenTheStore() {
        String[] shown = new String[2];
        // Each pass starts a new Settings activity, which counts as one visit.
        for (int visit = 0; visit < 2; visit++) {
            start();
            PreferenceCategory promo = (PreferenceCategory) activity.findPreference(
                    activity.getString(R.string.pref_cat_morelws_locked));
            assertEquals(2, promo.getPreferenceCount());
            // The first row's title is the same on every visit.
            assertEquals(activity.getString(R.string.app_name_christmas_countdown), promo.getPreference(0).getTitle());
            // The key is recorded for each visit. The set comparison below passes only when the
            // two visits recorded different keys.
            shown[visit] = promo.getPreference(1).getKey();
        }
        // the second row (New Year Countdown, Christmas Time) moved on
        assertEquals(new HashSet<>(Arrays.asList("pref_appkey_new_year_countdown", "pref_appkey_christmas_time")),
                new HashSet<>(Arrays.asList(shown)));

        click("pref_appkey_christmas_countdown");
        // The link opens the store page with a fixed referrer query for this screen.
        assertEquals("market://details?id=com.gmc.newyears.livewallpaper&referrer=utm_source%3Dpromoapps"
                + "%2520livewallpaper%26utm_medium%3Dbanner%26utm_campaign%3Dsettings",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void theBannerFollowsPauseResumeAndDestroy() throws Exception {
        start();
        LinearLayout banner = activity.findViewById(R.id.adContainer);
        // Start places one banner view in the container.
        assertEquals(1, banner.getChildCount());
        Object helper = get(activity, "mAdsHelper");
        // The ads helper's paused flag follows pause and resume.
        assertEquals(false, get(helper, "paused"));
        controller.pause();
        assertEquals(true, get(helper, "paused"));
        controller.resume();
        assertEquals(false, get(helper, "paused"));
        // Runs the lifecycle steps in order; destroying the activity marks the banner view as
        // destroyed.
        controller.pause().stop().destroy();
        assertEquals(true, get(banner.getChildAt(0), "destroyed"));
    }
}
