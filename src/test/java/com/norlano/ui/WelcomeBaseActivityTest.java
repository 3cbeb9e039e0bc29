/*
 * Drives the welcome screen under Robolectric in two ways. The real WelcomeActivity exercises the
 * rate prompt over pause/resume cycles. TestWelcome, a WelcomeBaseActivity subclass, swaps in
 * RecordingAds so that ad and consent calls land, in order, in the static calls list. The static
 * inEea and consentStatus steer the fake consent manager, and setUp resets them together with
 * calls and DialogRate's static counters. Work the code posts to the main looper runs only when
 * idle() drains it, so the helpers idle after each lifecycle step before anything is asserted.
 */
package com.norlano.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.norlano.lw.newyears.lite.WelcomeActivity;
import com.norlano.ui.ads.AdsHelperBase;
import com.norlano.ui.ads.AdsHelperInterface;
import com.norlano.ui.billing.IabBaseManager;
import com.norlano.ui.flavor.FlavorConfigBase;
import com.norlano.ui.gdpr.GDPRBaseManager;
import com.norlano.ui.preferences.PreferenceKeys;
import com.norlano.ui.promo.PromoAppsHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** The rate prompt, and the base's rules for the ads and the consent. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLiveWallpaperManager.class)
public class WelcomeBaseActivityTest {

    /**
     * The package-named private preference file, from which the tests read back the rate and
     * consent flags the activity writes.
     */
    SharedPreferences prefs;
    /**
     * Static because RecordingAds is a static nested class and cannot reach instance fields; each
     * entry is one recorded call, kept in call order.
     */
    static List<String> calls = new ArrayList<>();
    static boolean inEea;
    /**
     * Status the fake consent manager reports through onConsentInfoUpdated; UNKNOWN by default,
     * which together with inEea true leads to the consent form.
     */
    static GDPRBaseManager.ConsentStatusMapped consentStatus;

    @Before
    public void setUp() {
        Context app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
        // commit() writes synchronously, so the value is in place before any activity in the test
        // reads it.
        prefs.edit().putBoolean(PreferenceKeys.PREF_KEY_LAUNCH_INSTALL_DIALOG, false).commit();
        // DialogRate keeps its resume count and its wait in static fields, which outlive each test
        // instance, so both are zeroed here and again in tearDown.
        DialogRate.mResumesCount = 0;
        DialogRate.sWaitTime = 0;
        calls.clear();
        inEea = true;
        consentStatus = GDPRBaseManager.ConsentStatusMapped.UNKNOWN;
    }

    @After
    public void tearDown() {
        // Cleared again so that test classes run after this one also start from zero.
        DialogRate.mResumesCount = 0;
        DialogRate.sWaitTime = 0;
    }

    static void idle() {
        // Runs the tasks queued on the main looper, such as the posted consent callback, which
        // otherwise stay pending.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void resumes(ActivityController<?> controller, int count) {
        for (int i = 0; i < count; i++) {
            // One pause followed by one resume counts as a single cycle; idling after each one
            // lets anything the resume posted finish before the next cycle.
            controller.pause().resume();
            idle();
        }
    }

    static DialogFragment rateDialog(ActivityController<? extends android.app.Activity> controller) {
        // DialogFragment.show commits its transaction asynchronously, so pending transactions are
        // run first; the lookup by tag returns null when no prompt was added.
        controller.get().getFragmentManager().executePendingTransactions();
        return (DialogFragment) controller.get().getFragmentManager().findFragmentByTag("dialog_rate");
    }

    //region rate prompt, through WelcomeActivity

    @Test
    public void rateShowsEveryCycleAndRateOpensTheStorePage() {
        // setup() takes the activity through its first resume; three further cycles show nothing,
        // and the fourth adds the prompt.
        ActivityController<WelcomeActivity> controller = Robolectric.buildActivity(WelcomeActivity.class).setup();
        idle();
        resumes(controller, 3);
        assertNull(rateDialog(controller));
        resumes(controller, 1);
        DialogFragment rate = rateDialog(controller);
        // Tapping rate starts an activity for the app's store page and removes the prompt without
        // setting the never-again flag, so five more cycles bring the prompt back.
        rate.getDialog().findViewById(R.id.rate).performClick();
        idle();
        assertEquals("market://details?id=com.gmc.newyears.livewallpaper",
                shadowOf(controller.get()).getNextStartedActivity().getDataString());
        assertNull(rateDialog(controller));
        assertFalse(prefs.getBoolean(PreferenceKeys.PREF_KEY_NO_SO_MORE, false));
        resumes(controller, 5);
        assertTrue(rateDialog(controller).getDialog().isShowing());
    }

    @Test
    public void neverShowAgainIsStoredAndStopsThePrompt() {
        ActivityController<WelcomeActivity> controller = Robolectric.buildActivity(WelcomeActivity.class).setup();
        // Four cycles after setup bring the prompt, as in the first test; its negative button is
        // the never-again choice.
        resumes(controller, 4);
        ((AlertDialog) rateDialog(controller).getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(prefs.getBoolean(PreferenceKeys.PREF_KEY_NO_SO_MORE, false));
        resumes(controller, 10);
        assertNull(rateDialog(controller));
    }

    @Test
    public void maybeLaterWaitsBeforeTheNextPrompt() {
        ActivityController<WelcomeActivity> controller = Robolectric.buildActivity(WelcomeActivity.class).setup();
        resumes(controller, 4);
        ((AlertDialog) rateDialog(controller).getDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        // The neutral button starts a wait held in DialogRate.sWaitTime, so five cycles, which
        // otherwise bring a prompt, show nothing.
        resumes(controller, 5);
        assertNull(rateDialog(controller));
        DialogRate.sWaitTime = 0; // the wait is over
        resumes(controller, 5);
        assertTrue(rateDialog(controller).getDialog().isShowing());
    }

    //endregion

    //region ads and consent, through a host with recording parts

    public static class TestWelcome extends WelcomeBaseActivity {
        @Override
        protected AdsHelperInterface getAdsHelper() {
            // A new recorder on each call; every instance writes to the shared static calls list,
            // so the order holds whichever instance the base keeps.
            return new RecordingAds();
        }

        @Override
        public Class getSettingsClass() {
            return WelcomeActivity.class;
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
        public String getWSPartialPath() {
            return ".lw.WS";
        }

        @Override
        public void initUI() {
            // In an unpaid run, the tests find toggleButton2020 gone, buttonSettings still shown,
            // and the featured name taken from NATURE_TREE's free-version string.
            mIdViewsToRemoveOnFree = new int[]{R.id.toggleButton2020};
            mIdViewsToRemoveOnFull = new int[]{R.id.buttonSettings};
            mFeaturedFreeApps = new PromoAppsHelper.AppName[]{PromoAppsHelper.AppName.NATURE_TREE};
            mFeaturedFullApps = new PromoAppsHelper.AppName[]{PromoAppsHelper.AppName.NATURE_TREE_FULL};
        }

        @Override
        protected void setToolbarIcon(Toolbar toolbar) {
        }
    }

    /**
     * Each override appends one tag to calls and does nothing else, so a test can read the ad
     * lifecycle as a single string.
     */
    static class RecordingAds extends AdsHelperBase {
        @Override
        public void setSharedPrefereces(SharedPreferences sp) {
            calls.add("prefs");
        }

        @Override
        public void initAds(Context context, LinearLayout banner, LinearLayout promo, LinearLayout area,
                            PromoAppsHelper helper) {
            // Four flags, in order: the banner, promo and area containers carry their expected
            // ids, and a promo helper is given; init truetruetruetrue means all four held.
            calls.add("init " + (banner.getId() == R.id.adContainer) + (promo.getId() == R.id.norlanoAdContainer)
                    + (area.getId() == R.id.promoAdContainer) + (helper != null));
        }

        @Override
        public void requestAds() {
            calls.add("request");
        }

        @Override
        public void pauseBanner() {
            calls.add("pause");
        }

        @Override
        public void resumeBanner() {
            calls.add("resume");
        }

        @Override
        public void destroyBanner() {
            calls.add("destroy");
        }

        @Override
        public void setPersonalized(boolean yes) {
            calls.add("personal " + yes);
        }

        @Override
        public GDPRBaseManager getGDPRManager(Context context, final GDPRBaseManager.GDPRActionsInterface actions) {
            // A consent manager whose answers come from the static inEea and consentStatus, read
            // at call time so that a test can change them between starts.
            return new GDPRBaseManager() {
                @Override
                public void requestConsentInfoUpdate() {
                    // Posted rather than called, so the update is delivered only on the next
                    // idle().
                    new Handler(Looper.getMainLooper()).post(() -> actions.onConsentInfoUpdated(consentStatus));
                }

                @Override
                public boolean isRequestLocationInEeaOrUnknown() {
                    return inEea;
                }

                @Override
                public void showConsentForm() {
                    calls.add("form");
                }

                @Override
                public void setConsentStatus(ConsentStatusMapped status) {
                    calls.add("status " + status);
                }
            };
        }
    }

    static ActivityController<TestWelcome> startTestWelcome() {
        ActivityController<TestWelcome> controller = Robolectric.buildActivity(TestWelcome.class);
        // The theme is set on the built but not yet created activity, because setup() runs
        // onCreate, which inflates the layout under that theme.
        controller.get().setTheme(R.style.AppTheme);
        controller.setup();
        // Delivers the posted consent update, so the form or the stored choice has been applied by
        // the time the caller asserts.
        idle();
        return controller;
    }

    static int visibility(ActivityController<TestWelcome> controller, int id) {
        return controller.get().findViewById(id).getVisibility();
    }

    static String featuredName(ActivityController<TestWelcome> controller) {
        return ((TextView) controller.get().findViewById(R.id.textViewFeaturedAppName)).getText().toString();
    }

    @Test
    public void unpaidRemovesTheFreeViewsAndRunsTheAdsWithTheActivity() {
        ActivityController<TestWelcome> controller = startTestWelcome();
        assertEquals(View.GONE, visibility(controller, R.id.toggleButton2020));
        assertEquals(View.VISIBLE, visibility(controller, R.id.buttonSettings));
        assertEquals(controller.get().getString(R.string.app_name_nature_tree_free), featuredName(controller));
        controller.pause().stop().destroy();
        // Expected order: prefs, init and request during start-up, resume with the activity's
        // resume, then form once the in-EEA UNKNOWN update is idled, then pause and destroy; stop
        // records nothing.
        assertEquals("[prefs, init truetruetruetrue, request, resume, form, pause, destroy]", calls.toString());
    }

    @Test
    public void consentChoiceIsStoredSetAndApplied() {
        ActivityController<TestWelcome> controller = startTestWelcome();
        // Start-up calls are dropped so that only those caused by the form result remain.
        calls.clear();
        controller.get().onConsentForm(GDPRBaseManager.ConsentStatusMapped.PERSONALIZED);
        // The choice goes to the consent manager, then to the ads as personalized, and then ads
        // are requested again; both flags are also written to preferences.
        assertEquals("[status PERSONALIZED, personal true, request]", calls.toString());
        assertTrue(prefs.getBoolean(PreferenceKeys.PREF_AD_CONSENT_COLLECTED, false));
        assertTrue(prefs.getBoolean(PreferenceKeys.PREF_AD_PERSONAL, false));
    }

    @Test
    public void noConsentFormOutsideTheEeaOrOnceKnownAndTheStoredChoiceApplies() {
        // With inEea false, no form is shown even though the status is still UNKNOWN.
        inEea = false;
        startTestWelcome();
        assertFalse(calls.contains("form"));

        inEea = true;
        consentStatus = GDPRBaseManager.ConsentStatusMapped.NON_PERSONALIZED;
        calls.clear();
        startTestWelcome();
        // A known NON_PERSONALIZED status skips the form and is applied to the ads after the
        // resume, once idle() delivers it.
        assertEquals("[prefs, init truetruetruetrue, request, resume, personal false]", calls.toString());

        calls.clear();
        startTestWelcome();
        // On this start, the choice saved by the previous one is applied as the second call, right
        // after setSharedPrefereces and before initAds.
        assertEquals("personal false", calls.get(1));
    }

    //endregion
}
