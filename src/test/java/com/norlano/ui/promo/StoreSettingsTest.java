/*
 * Checks how StoreSettings opens an app's store page. The current store decides the link's form,
 * and the store-app link is tried before the web page. A PromoAppsHelper can also supply the app.
 * Each test reads the opened address back from the activity's shadow. CURRENT_STORE is static, so
 * it is reset to GOOGLE_PLAY after every test.
 */
package com.norlano.ui.promo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StoreSettingsTest {
    /**
     * Every Google Play link in these tests is expected to carry this trail unchanged, appended
     * after the package id.
     */
    static final String TRAIL = "&referrer=utm_source%3Dpromoapps%2520livewallpaper%26utm_medium%3Dbanner%26utm_campaign%3Db_welcome";
    Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // CURRENT_STORE is shared static state; without this reset the AMAZON test would change
        // the store seen by the tests that follow it.
        StoreSettings.CURRENT_STORE = StoreSettings.Stores.GOOGLE_PLAY;
    }

    String opened() {
        // getNextStartedActivity removes the intent it returns, so each call yields the next
        // started activity and null once none are left, as the last check in the AMAZON test
        // relies on.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getDataString();
    }

    /** Only the given addresses have an app that answers; other links find none. */
    void onlyAnswering(String... uris) {
        // With checkActivities on, starting an intent that no activity resolves throws instead of
        // succeeding, so links without a registered match fail and the code must fall back.
        shadowOf((Application) activity.getApplicationContext()).checkActivities(true);
        for (String uri : uris) {
            ResolveInfo info = new ResolveInfo();
            info.activityInfo = new ActivityInfo();
            info.activityInfo.packageName = "browser";
            info.activityInfo.name = "Browser";
            // Matching is by ACTION_VIEW and the exact address, so a fallback link must equal the
            // registered one character for character, trail included.
            shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)), info);
        }
    }

    @Test
    public void promoBannerClickOpensThePlayStoreWithTheTrackingTrail() {
        PromoAppsHelper promo = new PromoAppsHelper(activity,
                new PromoAppsHelper.AppName[]{PromoAppsHelper.AppName.SPARKS, PromoAppsHelper.AppName.NEW_YEAR});
        // The test expects both banner picks to open the same market link with TRAIL appended.
        promo.onBannerClick(promo.getNextAppForNORLANOBanner());
        assertEquals("market://details?id=com.gmc.newyears.livewallpaper" + TRAIL, opened());
        promo.onBannerClick(promo.getNextAppForNORLANOBanner());
        assertEquals("market://details?id=com.gmc.newyears.livewallpaper" + TRAIL, opened());
    }

    @Test
    public void withoutAStoreAppThePlayStoreWebPageOpens() {
        // Only the web page resolves here, so the market link fails. Both the form that reads
        // CURRENT_STORE and the explicit GOOGLE_PLAY form must then open the https page.
        onlyAnswering("https://play.google.com/store/apps/details?id=a.b" + TRAIL);
        StoreSettings.openStore(activity, "a.b", TRAIL);
        assertEquals("https://play.google.com/store/apps/details?id=a.b" + TRAIL, opened());
        StoreSettings.openStore(activity, StoreSettings.Stores.GOOGLE_PLAY, "a.b", TRAIL);
        assertEquals("https://play.google.com/store/apps/details?id=a.b" + TRAIL, opened());
    }

    @Test
    public void amazonStoreOpensItsAppThenItsWebPage() {
        // Under AMAZON the store-app link carries only the package id and drops the trail; an
        // address passed in with AMAZON is opened as given.
        StoreSettings.CURRENT_STORE = StoreSettings.Stores.AMAZON;
        StoreSettings.openStore(activity, "a.b", TRAIL);
        assertEquals("amzn://apps/android?p=a.b", opened());
        StoreSettings.openStore(activity, StoreSettings.Stores.AMAZON, "http://shop.example/a.b");
        assertEquals("http://shop.example/a.b", opened());

        // Once only the web page is registered, the store-app link fails and the web page opens;
        // the null that follows shows that no second activity was started.
        onlyAnswering("http://www.amazon.com/gp/mas/dl/android?p=a.b");
        StoreSettings.openStore(activity, "a.b", TRAIL);
        assertEquals("http://www.amazon.com/gp/mas/dl/android?p=a.b", opened());
        assertNull(opened());
    }

    @Test
    public void helperStoreLinkIsTheCurrentAppThenTheNext() {
        // mActivityResumeCount is static, so zeroing it gives this test the same starting point
        // whatever ran before: the first AMAZON call opens the first app's page and the second
        // call opens the next one.
        PromoAppsHelper.mActivityResumeCount = 0;
        PromoAppsHelper promo = new PromoAppsHelper(activity,
                new PromoAppsHelper.AppName[]{PromoAppsHelper.AppName.SPARKS, PromoAppsHelper.AppName.FLOWERS});
        StoreSettings.openStore(activity, StoreSettings.Stores.AMAZON, promo);
        assertEquals("http://www.promoapps.example/apps/Sparks", opened());
        StoreSettings.openStore(activity, StoreSettings.Stores.AMAZON, promo);
        assertEquals("http://www.promoapps.example/apps/Flowers", opened());
        // With GOOGLE_PLAY and an explicit trail, the market link carries "&x" in place of TRAIL.
        StoreSettings.openStore(activity, StoreSettings.Stores.GOOGLE_PLAY, promo, "&x");
        assertEquals("market://details?id=com.gmc.newyears.livewallpaper&x", opened());
    }
}
