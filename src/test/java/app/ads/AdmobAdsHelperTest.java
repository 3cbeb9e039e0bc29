/*
 * Checks on a Robolectric main looper how the ads helper switches between the ad banner and a
 * rotating promo banner, when it allows interstitials, and how it builds its requests. Each test
 * starts ads in an AdsHostActivity through a LiteAdsHelper whose buildAdRequest records every
 * request. The tests then advance the looper clock with idle and read view visibility, the promo
 * title, the host's list of interstitial events and the click counters in the package's shared
 * preferences. setUp first resets AdmobAdsHelper's static fields, which would otherwise carry over
 * from one test to the next.
 */
package app.ads;

import static android.view.View.GONE;
import static android.view.View.INVISIBLE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import com.gmc.newyears.livewallpaper.R;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.norlano.lw.newyears.lite.ads.LiteAdsHelper;
import com.norlano.ui.ads.AdsHelperInterface.AdScreen;
import com.norlano.ui.promo.PromoAppsHelper;
import com.norlano.ui.promo.PromoAppsHelper.AppName;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdmobAdsHelperTest {
    AdsHostActivity host;
    PromoAppsHelper promo;
    /**
     * Every AdRequest built by the helper under test, in order: on the welcome screen the banner's
     * comes first, then the interstitial's.
     */
    final List<AdRequest> requests = new ArrayList<>();

    @Before
    public void setUp() {
        // These statics are shared by all helper instances: a lastInterstitialShown of 0 means
        // none has been shown, so each test starts outside the 120 s gap and with no earlier
        // count.
        AdmobAdsHelper.lastInterstitialShown = 0;
        AdmobAdsHelper.showsCounter = 0;
        AdmobAdsHelper.nonPersonalized = false;
        host = Robolectric.buildActivity(AdsHostActivity.class).setup().get();
        // Two promo apps give the promo banner something to rotate through: Fireworks first, then
        // Sparks.
        promo = new PromoAppsHelper(host, new AppName[]{AppName.FIREWORKS, AppName.SPARKS});
    }

    LiteAdsHelper helper(AdScreen screen) {
        // The anonymous subclass keeps the request the real method built, so tests can count
        // requests and inspect their network extras.
        return new LiteAdsHelper(host, screen) {
            @Override
            protected AdRequest buildAdRequest() {
                AdRequest request = super.buildAdRequest();
                requests.add(request);
                return request;
            }
        };
    }

    /**
     * Runs what is due now, then advances the clock by millis and runs what falls due in that
     * span, so a delayed post runs exactly when its time is reached.
     */
    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * The helper keeps its click tracking in the preferences named after the package, mode 0
     * (private); tests both seed and read them here.
     */
    SharedPreferences prefs() {
        return host.getSharedPreferences(host.getPackageName(), 0);
    }

    String promoTitle() {
        return ((TextView) host.findViewById(R.id.textViewNORLANOAdTitle)).getText().toString();
    }

    @Test
    public void promoBannerStandsInUntilTheAdLoadsThenTheBannerShows() {
        host.startAds(helper(AdScreen.WELCOME), promo);
        // Before the looper has run, the promo banner stands in and the ad container is hidden,
        // with Fireworks as the first promo.
        assertEquals(VISIBLE, host.norlanoAdContainer.getVisibility());
        assertEquals(GONE, host.adContainer.getVisibility());
        assertEquals("Fireworks", promoTitle());

        // Running the due posts starts the banner load: the promo gives way and the ad container
        // is INVISIBLE, keeping its space, until the load a second later makes it visible.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(GONE, host.norlanoAdContainer.getVisibility());
        assertEquals(INVISIBLE, host.adContainer.getVisibility());
        idle(1000);
        assertEquals(VISIBLE, host.adContainer.getVisibility());
        AdView adView = (AdView) host.adContainer.getChildAt(0);
        assertEquals(VISIBLE, adView.getVisibility());
        assertEquals(2, requests.size()); // banner and interstitial
        // The first request has no AdMobAdapter extras: personalized ads unless
        // setPersonalized(false) is called.
        assertNull(requests.get(0).getNetworkExtrasBundle(AdMobAdapter.class));
    }

    @Test
    public void promoBannerRotatesEvery30sAndATapOpensTheStorePage() {
        // Seeded clicks: the first an hour ago (3600000 ms), the last ten minutes ago (600000 ms),
        // four of them today; with these the tracker keeps the ad banner away and only the promo
        // shows.
        long now = System.currentTimeMillis();
        // four banner clicks today: the tracker keeps the ad banner away
        prefs().edit().putLong("key_banner_first_click_timestamp", now - 3600000)
                .putLong("key_banner_last_click_timestamp", now - 600000)
                .putInt("key_banner_clicks", 4).putInt("key_banner_clicks_today", 4).apply();
        AdmobAdsHelper helper = helper(AdScreen.WELCOME);
        host.startAds(helper, promo);
        idle(1000);
        assertEquals(GONE, host.adContainer.getVisibility());
        assertEquals(VISIBLE, host.norlanoAdContainer.getVisibility());
        assertEquals("Fireworks", promoTitle());
        // 1 s plus 28 s makes 29 s and Fireworks is still up; one more second reaches 30 s and the
        // banner turns to Sparks.
        idle(28000);
        assertEquals("Fireworks", promoTitle());
        idle(1000);
        assertEquals("Sparks", promoTitle());

        // The store page opened by the tap carries a referrer naming promoapps as source, banner
        // as medium and the welcome screen in the campaign.
        host.findViewById(R.id.norlanoAdLayout).performClick();
        assertEquals("market://details?id=com.gmc.newyears.livewallpaper"
                        + "&referrer=utm_source%3Dpromoapps%2520livewallpaper%26utm_medium%3Dbanner%26utm_campaign%3Db_welcome",
                shadowOf(host).getNextStartedActivity().getDataString());
        // back from the store: the next banner, the web one
        helper.pauseBanner();
        // A minute spent paused does not count as time on screen; coming back after the tap moves
        // to the next entry, the web banner, whose title is a string resource.
        idle(60000);
        helper.resumeBanner();
        assertEquals(host.getString(R.string.norlano_web_banner_title), promoTitle());
        host.findViewById(R.id.norlanoAdLayout).performClick();
        assertEquals("http://www.promoapps.example/apps", shadowOf(host).getNextStartedActivity().getDataString());
        // the time on screen adds up across pauses
        helper.pauseBanner();
        // Coming back after the web banner's tap brings the next entry, Fireworks again, so the
        // list wraps around.
        helper.resumeBanner();
        assertEquals("Fireworks", promoTitle());
        // 20 s shown, a pause and resume, then 9999 ms: 29.999 s in all keeps Fireworks, and the
        // last millisecond reaches 30 s, so time on screen adds up across the pause instead of
        // restarting.
        idle(20000);
        helper.pauseBanner();
        helper.resumeBanner();
        idle(9999);
        assertEquals("Fireworks", promoTitle());
        idle(1);
        assertEquals("Sparks", promoTitle());
    }

    @Test
    public void bannerClickGivesWayToThePromoBannerUntilTheTrackerAllowsAgain() {
        AdmobAdsHelper helper = helper(AdScreen.WELCOME);
        host.startAds(helper, promo);
        idle(1000);
        // A tap on the AdView counts one banner click and sets the minimum gap between clicks to
        // 30000 ms.
        host.adContainer.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, prefs().getInt("key_banner_clicks", 0));
        assertEquals(30000, prefs().getLong("key_current_min_time_between_clicks", 0));

        // the user comes back from the ad's page
        helper.pauseBanner();
        helper.resumeBanner();
        assertEquals(GONE, host.adContainer.getVisibility());
        assertEquals(VISIBLE, host.norlanoAdContainer.getVisibility());
        // Counted from the resume, 28 s is still inside the 30 s gap.
        idle(28000);
        assertEquals(VISIBLE, host.norlanoAdContainer.getVisibility());
        idle(3000); // the 30 s gap ends: TimingEventListener brings the banner back
        assertEquals(GONE, host.norlanoAdContainer.getVisibility());
        idle(1000);
        assertEquals(VISIBLE, host.adContainer.getVisibility());
    }

    @Test
    public void interstitialShowsAtMostOnceIn120sAndOnlyWhileTheTrackerAllows() {
        AdmobAdsHelper helper = helper(AdScreen.WELCOME);
        host.startAds(helper, promo);
        shadowOf(Looper.getMainLooper()).idle();
        // Start-up on the welcome screen loads one interstitial.
        assertEquals("[loaded]", host.events.toString());

        helper.prepareInterstital();
        assertTrue(helper.checkInterstitialState());
        // Showing it records opened and closed, then a new one is loaded at once; right afterwards
        // checkInterstitialState is false, since the last show is less than 120 s ago.
        assertTrue(helper.showInterstitial());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[loaded, opened, closed, loaded]", host.events.toString());
        assertFalse(helper.checkInterstitialState());
        // Moving the last show 121 s into the past is enough to allow one again.
        AdmobAdsHelper.lastInterstitialShown -= 121000;
        assertTrue(helper.checkInterstitialState());

        // With the time cleared the gap plays no part, so the false below comes from the five
        // interstitial clicks alone.
        AdmobAdsHelper.lastInterstitialShown = 0;
        for (int i = 0; i < 5; i++) helper.new InterstitialListener().onAdClicked();
        assertEquals(5, prefs().getInt("key_interstitial_clicks", 0));
        assertFalse(helper.checkInterstitialState());
    }

    @Test
    public void failedInterstitialLoadIsRetriedAtOnce() {
        AdmobAdsHelper helper = helper(AdScreen.WELCOME);
        // The helper is wired by hand here, preferences first and then initAds, instead of through
        // startAds.
        helper.setSharedPrefereces(prefs());
        helper.initAds(host, host.adContainer, host.norlanoAdContainer, host.promoAdContainer, promo);
        // Only due posts are run, with no clock advance, and a load is already recorded, so the
        // retry after the failure is not delayed.
        helper.new InterstitialListener().onAdFailedToLoad(3);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[loaded]", host.events.toString());
    }

    @Test
    public void settingsScreenHasABannerButNoInterstitial() {
        AdmobAdsHelper helper = helper(AdScreen.SETTINGS);
        host.startAds(helper, promo);
        idle(1000);
        // The settings screen builds only the banner request and loads no interstitial, so there
        // are no events and checkInterstitialState stays false.
        assertEquals(1, requests.size());
        assertTrue(host.events.isEmpty());
        assertFalse(helper.checkInterstitialState());
        assertEquals(VISIBLE, host.adContainer.getVisibility());
    }

    @Test
    public void nonPersonalizedChoiceRequestsAgainWithTheNpaExtra() {
        AdmobAdsHelper helper = helper(AdScreen.SETTINGS);
        host.startAds(helper, promo);
        // Resuming with unchanged consent builds no new request; the count stays at the one from
        // start-up.
        helper.resumeBanner();
        assertEquals(1, requests.size());
        helper.setPersonalized(false);
        // After setPersonalized(false) the resume requests again, and the new request carries npa
        // set to "1" in its AdMobAdapter extras.
        helper.resumeBanner();
        assertEquals(2, requests.size());
        assertEquals("1", requests.get(1).getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));
        helper.setPersonalized(true);
        // Back to personalized, the resume requests a third time and that request has no
        // AdMobAdapter extras.
        helper.resumeBanner();
        assertNull(requests.get(2).getNetworkExtrasBundle(AdMobAdapter.class));
    }
}
