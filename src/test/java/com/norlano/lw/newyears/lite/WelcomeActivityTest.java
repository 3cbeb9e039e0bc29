/*
 * Drives WelcomeActivity under Robolectric as a user would, and checks its buttons, dialogs, ads,
 * consent form and purchase flow. start, click and idle run the main looper's queued work before
 * each assertion, and supportDialog flushes pending fragment transactions before it looks up a
 * dialog by tag. The interstitial's last show time and the rate prompt's resume count are static
 * fields in other classes that outlive each test, so setUp and tearDown reset them by reflection.
 * A test that must not see an interstitial sets the last show time to now. A custom wallpaper
 * manager shadow is installed for every test, and one test sets WS as the current wallpaper
 * component.
 */
package com.norlano.lw.newyears.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

import com.gmc.newyears.livewallpaper.R;
import com.norlano.ui.DialogRate;
import com.norlano.ui.ShadowLiveWallpaperManager;
import com.norlano.ui.preferences.PreferenceKeys;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/** The jobs of the welcome screen, run through WelcomeActivity as a user would. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLiveWallpaperManager.class)
public class WelcomeActivityTest {

    /**
     * The live wallpaper service component. Each preview intent must name it, and one test sets it
     * as the current wallpaper.
     */
    static final ComponentName WS = new ComponentName("com.gmc.newyears.livewallpaper",
            "com.norlano.lw.newyears.lite.lw.WS");

    /**
     * Each setLastInterstitialShown call assigns this field and setUp makes such a call, so it is
     * set in every test. backFromPreviewShowsTheInterstitial reads it.
     */
    static Field lastInterstitialShown;
    SharedPreferences prefs;
    ActivityController<WelcomeActivity> controller;
    WelcomeActivity activity;

    @Before
    public void setUp() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
        // an interstitial may show at once (the helper keeps its last show time for the process)
        setLastInterstitialShown(0);
        // no rate prompt in these jobs' first resumes (the count is kept for the process)
        Field resumes = DialogRate.class.getDeclaredField("mResumesCount");
        // The field is static, so null stands in place of an instance below.
        resumes.setAccessible(true);
        resumes.setInt(null, 0);
    }

    @After
    public void tearDown() throws Exception {
        // Resets any show time a test set to now, so it does not hold back interstitials in
        // whatever runs next in this process.
        setLastInterstitialShown(0);
    }

    static void setLastInterstitialShown(long time) throws Exception {
        // The class is looked up by name with Class.forName. setLong with null works because the
        // field is static.
        lastInterstitialShown = Class.forName("app.ads.AdmobAdsHelper").getDeclaredField("lastInterstitialShown");
        lastInterstitialShown.setAccessible(true);
        lastInterstitialShown.setLong(null, time);
    }

    void start() {
        // setup runs create, start and resume, and idle then runs the work those steps posted.
        controller = Robolectric.buildActivity(WelcomeActivity.class).setup();
        activity = controller.get();
        idle();
    }

    static void idle() {
        // Runs every task queued on the main looper up to the current time, including tasks that
        // those tasks post.
        shadowOf(Looper.getMainLooper()).idle();
    }

    void click(int id) {
        // Idles after the click so that results posted by the click handler are in place when
        // asserted.
        activity.findViewById(id).performClick();
        idle();
    }

    DialogFragment supportDialog(String tag) {
        // Fragment commits are queued, so running them first means a dialog that was just shown is
        // found and one that was just dismissed is gone. The method returns null when no fragment
        // has the tag.
        activity.getSupportFragmentManager().executePendingTransactions();
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    Intent nextStarted() {
        // Each call removes the intent it returns, so a second call gives the next started intent
        // or null.
        return shadowOf(activity).getNextStartedActivity();
    }

    void assertPreview(Intent intent) {
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, intent.getAction());
        // The preview must name this app's wallpaper service.
        assertEquals(WS, intent.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
    }

    @Test
    public void startShowsTheScreenAndTheToggleKeepsItsValue() {
        start();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertNotNull(toolbar.getNavigationIcon());
        for (int id : new int[]{R.id.buttonSetWallpaper, R.id.buttonSettings, R.id.layoutFeaturedApp,
                R.id.layoutBuy, R.id.promoAdContainer}) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }
        ToggleButton toggle = activity.findViewById(R.id.toggleButton2020);
        // The 2020 toggle starts off, and one click stores true.
        assertFalse(toggle.isChecked());
        toggle.performClick();
        assertTrue(prefs.getBoolean("key_pref_enable_year2020", false));

        // recreate replaces the activity, so the controller must be asked for the new one; its
        // toggle then shows the stored value.
        controller.recreate();
        activity = controller.get();
        assertTrue(((ToggleButton) activity.findViewById(R.id.toggleButton2020)).isChecked());
    }

    @Test
    public void setWallpaperOpensThePreviewWithTheLoadingDialogUntilReturn() throws Exception {
        // The install prompt is off, so the loading dialog is the only support dialog in play.
        prefs.edit().putBoolean(PreferenceKeys.PREF_KEY_LAUNCH_INSTALL_DIALOG, false).commit();
        start();
        // Setting the last show time to now means no interstitial is due, so the click goes
        // straight to the preview.
        setLastInterstitialShown(System.currentTimeMillis());
        click(R.id.buttonSetWallpaper);
        assertPreview(nextStarted());
        assertTrue(supportDialog("dialog_loading").getDialog().isShowing());

        // Leaves for the preview and comes back; on return the loading dialog is removed.
        controller.pause().stop().restart().start().resume();
        idle();
        assertNull(supportDialog("dialog_loading"));
    }

    @Test
    public void setWallpaperWithoutLoadingDialogWhenTurnedOff() {
        // The loading dialog is turned off, but the preview still opens.
        prefs.edit().putBoolean(PreferenceKeys.PREF_KEY_LAUNCH_LOADING_DIALOG, false).commit();
        start();
        click(R.id.buttonSetWallpaper);
        assertPreview(nextStarted());
        assertNull(supportDialog("dialog_loading"));
    }

    @Test
    public void settingsOpensWhenNoInterstitialIsDue() throws Exception {
        start();
        // No interstitial is due, so Settings opens at once.
        setLastInterstitialShown(System.currentTimeMillis());
        click(R.id.buttonSettings);
        assertEquals(new ComponentName(activity, Settings.class), nextStarted().getComponent());
    }

    @Test
    public void settingsTapShowsTheInterstitialAndOpensSettingsWhenItCloses() {
        start();
        // No idle follows this click, so the loading dialog can be seen before Settings starts.
        activity.findViewById(R.id.buttonSettings).performClick();
        assertNotNull(supportDialog("dialog_interstitial_loading"));
        assertNull(nextStarted());

        // Once the queued work runs, Settings has started and the loading dialog is gone.
        idle();
        assertEquals(new ComponentName(activity, Settings.class), nextStarted().getComponent());
        assertNull(supportDialog("dialog_interstitial_loading"));
    }

    @Test
    public void backFromPreviewShowsTheInterstitial() throws Exception {
        prefs.edit().putBoolean(PreferenceKeys.PREF_KEY_LAUNCH_LOADING_DIALOG, false).commit();
        start();
        click(R.id.buttonSetWallpaper);
        // Takes the preview intent off the queue, so the last check sees only what the return
        // started.
        nextStarted();
        // The dialogs shown so far; the return should add exactly one.
        int dialogs = ShadowDialog.getShownDialogs().size();
        // Pause followed by resume stands for coming back from the preview.
        controller.pause().resume();
        idle();
        // DialogInterstitialLoading was up, the interstitial showed and closed, nothing else opened
        assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // setUp stored 0, so a positive value means a show time was recorded.
        assertTrue(lastInterstitialShown.getLong(null) > 0);
        assertNull(nextStarted());
    }

    @Test
    public void featuredAppOpensItsStorePageAndMovesOn() {
        start();
        TextView name = activity.findViewById(R.id.textViewFeaturedAppName);
        // The featured name starts as one app.
        assertEquals(activity.getString(R.string.app_name_christmas_countdown), name.getText().toString());

        click(R.id.layoutFeaturedApp);
        assertEquals("market://details?id=com.gmc.newyears.livewallpaper&referrer=utm_source%3Dpromoapps"
                + "%2520fireworks%26utm_medium%3Dbanner%26utm_campaign%3Dwelcome", nextStarted().getDataString());
        // One click moves the name to a second app, and after three clicks the first app returns,
        // so the rotation cycles through three apps.
        assertEquals(activity.getString(R.string.app_name_new_year_countdown), name.getText().toString());
        click(R.id.layoutFeaturedApp);
        click(R.id.layoutFeaturedApp);
        assertEquals(activity.getString(R.string.app_name_christmas_countdown), name.getText().toString());
    }

    @Test
    public void adsFillTheAdAreaAndFollowTheLifecycle() {
        start();
        LinearLayout banner = activity.findViewById(R.id.adContainer);
        // The ad area holds one banner view.
        assertEquals(1, banner.getChildCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.promoAdContainer).getVisibility());
        // Stops and restarts with an idle after each step; the promo area stays visible
        // afterwards.
        controller.pause().stop();
        idle();
        controller.restart().start().resume();
        idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.promoAdContainer).getVisibility());
        controller.pause().stop().destroy();
    }

    @Test
    public void consentFormShowsOnStartAndTheChoiceIsStored() {
        start();
        // The consent form is a platform dialog fragment with the tag dialog_gdpr.
        android.app.DialogFragment form = (android.app.DialogFragment)
                activity.getFragmentManager().findFragmentByTag("dialog_gdpr");
        assertTrue(form.getDialog().isShowing());
        // Choosing non-personalized ads stores consent as collected and personal ads as off, and
        // each is read with the opposite default.
        form.getDialog().findViewById(R.id.buttonNonPersonalizedAds).performClick();
        idle();
        assertTrue(prefs.getBoolean(PreferenceKeys.PREF_AD_CONSENT_COLLECTED, false));
        assertFalse(prefs.getBoolean(PreferenceKeys.PREF_AD_PERSONAL, true));

        // the status is known now: no form on the next start
        controller.pause().stop().destroy();
        // A new activity reads the stored consent and shows no form.
        start();
        assertNull(activity.getFragmentManager().findFragmentByTag("dialog_gdpr"));
    }

    @Test
    public void installPromptOpensThePreview() {
        start();
        // The install prompt shows on the first start by default.
        DialogFragment install = supportDialog("dialog_install");
        assertTrue(install.getDialog().isShowing());
        // Open starts the wallpaper preview and closes the prompt.
        install.getDialog().findViewById(R.id.buttonOpen).performClick();
        idle();
        assertPreview(nextStarted());
        assertNull(supportDialog("dialog_install"));
    }

    @Test
    public void installPromptInstructionsStaysAndRotationKeepsOnePrompt() {
        start();
        controller.recreate();
        activity = controller.get();
        idle();
        // There is one fragment after recreate, so the prompt was restored and not added a second
        // time.
        assertEquals(1, activity.getSupportFragmentManager().getFragments().size());
        // The welcome button closes the prompt without starting anything or finishing the
        // activity.
        supportDialog("dialog_install").getDialog().findViewById(R.id.buttonWelcome).performClick();
        idle();
        assertNull(nextStarted());
        assertNull(supportDialog("dialog_install"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void noInstallPromptWhenTurnedOffOrWhenTheWallpaperIsSet() throws Exception {
        // First case: the prompt is turned off.
        prefs.edit().putBoolean(PreferenceKeys.PREF_KEY_LAUNCH_INSTALL_DIALOG, false).commit();
        start();
        assertNull(supportDialog("dialog_install"));
        controller.pause().stop().destroy();

        prefs.edit().putBoolean(PreferenceKeys.PREF_KEY_LAUNCH_INSTALL_DIALOG, true).commit();
        // Second case: the prompt is on, but this wallpaper is already the current one.
        WallpaperManager.getInstance(RuntimeEnvironment.getApplication()).setWallpaperComponent(WS);
        start();
        assertNull(supportDialog("dialog_install"));
    }

    @Test
    public void buyShowsTheCachedPriceAndAFailedPurchaseIsTold() {
        // A price cached under the product id, which both the row and the dialog show.
        prefs.edit().putString("remove_ads", "1,99 €").commit();
        start();
        assertEquals("1,99 €", ((TextView) activity.findViewById(R.id.textViewPrice)).getText().toString());
        click(R.id.layoutBuy);
        Dialog unlock = ((android.app.DialogFragment) activity.getFragmentManager()
                .findFragmentByTag("dialog_iabunlock")).getDialog();
        assertEquals("1,99 €", ((TextView) unlock.findViewById(R.id.textViewBuy)).getText().toString());

        // The purchase fails: a toast says so, the dialog closes and the buy row stays.
        unlock.findViewById(R.id.linearLayoutBuy).performClick();
        idle();
        assertEquals(activity.getString(R.string.purchase_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(unlock.isShowing());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutBuy).getVisibility());
    }

    @Test
    public void buyLaterClosesWithoutPurchase() {
        start();
        click(R.id.layoutBuy);
        Dialog unlock = ((android.app.DialogFragment) activity.getFragmentManager()
                .findFragmentByTag("dialog_iabunlock")).getDialog();
        // Maybe-later closes the dialog and shows no toast.
        unlock.findViewById(R.id.linearLayoutMaybe).performClick();
        idle();
        assertFalse(unlock.isShowing());
        assertNull(ShadowToast.getLatestToast());
    }
}
