/*
 * Checks the order in which PromoAppsHelper hands out apps for its banner. It goes through the
 * first list, then the second list when built on the settings activity, then the web entry, and
 * then starts over. It also checks the free flags and the campaign at the end of the tracking
 * trail. An activity built with Robolectric hosts each helper.
 */
package com.norlano.ui.promo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.norlano.ui.AppCompatPreferenceActivity;
import com.norlano.ui.promo.PromoAppsHelper.AppData;
import com.norlano.ui.promo.PromoAppsHelper.AppName;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PromoAppsHelperTest {

    /**
     * This activity type gives the helper an AppCompatPreferenceActivity as host; the second test
     * expects that host to add the second list to the walk and to end the trail with the settings
     * campaign.
     */
    public static class Prefs extends AppCompatPreferenceActivity {
    }

    @Test
    public void bannerWalksTheListThenShowsTheWebBannerAndStartsOver() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PromoAppsHelper promo = new PromoAppsHelper(activity, new AppName[]{AppName.SPARKS, AppName.FLOWERS, AppName.WEATHER_CLOCK});
        AppData[] apps = promo.mFirstAppNameList;
        // With three apps, six calls give indexes 0, 1 and 2, then the web entry, then 0 and 1
        // again: the web entry fills the fourth slot and the walk restarts at the first app.
        AppData[] expected = {apps[0], apps[1], apps[2], promo.mAppNORLANOWeb, apps[0], apps[1]};
        for (AppData app : expected) {
            assertSame(app, promo.getNextAppForNORLANOBanner());
        }
        assertTrue(apps[0].free);
        assertFalse(apps[2].free); // the paid weather clock
        assertFalse(promo.mAppNORLANOWeb.free);
        assertEquals(null, promo.mAppNORLANOWeb.packageName);
    }

    @Test
    public void bannerWalksBothListsOfTheSettingsScreen() {
        Prefs prefs = Robolectric.buildActivity(Prefs.class).create().get();
        PromoAppsHelper promo = new PromoAppsHelper(prefs, new AppName[]{AppName.SPARKS, AppName.FLOWERS},
                new AppName[]{AppName.HEARTS_FULL, AppName.NEW_YEAR_FULL});
        AppData[] first = promo.mFirstAppNameList, second = promo.mSecondAppNameList;
        // Both lists are walked before the web entry: two first-list apps, two second-list apps,
        // then web, then back to first[0] on the sixth call.
        AppData[] expected = {first[0], first[1], second[0], second[1], promo.mAppNORLANOWeb, first[0]};
        for (AppData app : expected) {
            assertSame(app, promo.getNextAppForNORLANOBanner());
        }
        assertFalse(second[0].free); // no preference key
        assertTrue(promo.getGooglePlayTrackTrail().endsWith("utm_campaign%3Dsettings"));
    }
}
