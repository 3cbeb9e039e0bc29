/*
 * Robolectric tests of InterstitialTracker's click limits on banners: a cool-down after each
 * click, a minimum gap between clicks that grows, caps per day, per four days and per seven days,
 * and a separate daily cap on interstitial clicks. The tests write counters and timestamps
 * straight into the preferences through tracker(...), or move the static lastClickTime and
 * firstInterstitialTime back to simulate elapsed time. They also advance the main looper to see
 * when the listener scheduled by resume fires. Since those times are static, a change made through
 * one tracker applies to every tracker.
 */
package app.interstitial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** The tracker reads System.currentTimeMillis: times are set relative to it. */
@RunWith(RobolectricTestRunner.class)
public class InterstitialTrackerTest {
    /**
     * One minute, one hour and one day in milliseconds.
     */
    static final long MIN = 60000, HOUR = 3600000, DAY = 86400000;
    SharedPreferences prefs;
    /**
     * Counts how often the tracker's listener has fired.
     */
    int fired;
    final InterstitialCallback listener = new InterstitialCallback() {
        @Override
        public void onInterstitialAction() {
            fired++;
        }
    };

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    InterstitialTracker fresh() {
        InterstitialTracker tracker = new InterstitialTracker(prefs);
        tracker.setListener(listener);
        return tracker;
    }

    /** A tracker over preferences holding clicks, the first one firstAgo ms ago, the last lastAgo. */
    InterstitialTracker tracker(int clicks, int today, long firstAgo, long lastAgo) {
        long now = System.currentTimeMillis();
        // key_current_day is firstAgo in whole days, for example HOUR gives 0, 25 * HOUR gives 1
        // and 8 * DAY gives 8.
        prefs.edit().putInt("key_banner_clicks", clicks).putInt("key_banner_clicks_today", today)
                .putInt("key_current_day", (int) (firstAgo / DAY))
                .putLong("key_banner_first_click_timestamp", now - firstAgo)
                .putLong("key_banner_last_click_timestamp", now - lastAgo).apply();
        return fresh();
    }

    /** The resume listener, scheduled now, fires after about wait ms. */
    void assertWait(InterstitialTracker tracker, long wait) {
        tracker.resume();
        // The check allows one second either way: nothing by wait - 1 s, a call by wait + 1 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(wait - 1000));
        assertEquals(0, fired);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertTrue(fired > 0);
    }

    @Test
    public void noClicksAllowAds() {
        InterstitialTracker tracker = fresh();
        assertTrue(tracker.canShowAd());
        assertTrue(tracker.canShowInterstitial());
        // Null preferences are accepted and, with no clicks, allow ads.
        assertTrue(new InterstitialTracker(null).canShowAd());
    }

    @Test
    public void clickStartsACoolDownOfTwoMinutes() {
        InterstitialTracker tracker = fresh();
        tracker.recordBannerClick();
        assertFalse(tracker.canShowAd());
        InterstitialTracker.lastClickTime -= 100000; // past the 30 s gap, still cooling down
        assertFalse(tracker.canShowAd());
        // 121 s after the click, past the two-minute cool-down, ads are allowed again.
        InterstitialTracker.lastClickTime -= 21000;
        assertTrue(tracker.canShowAd());
    }

    @Test
    public void resumeWaitsOutTheGapWithTheCoolDownAsFloor() {
        InterstitialTracker tracker = fresh();
        tracker.recordBannerClick();
        tracker.pause();
        // After the first click the listener fires about 30 s after resume, the length of the
        // first gap.
        assertWait(tracker, 30000);
        // while paused the listener stays quiet
        tracker.recordBannerClick();
        fired = 0;
        tracker.resume();
        tracker.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        assertEquals(0, fired);
        // the next gap is 120 s: 115 s after the click 5 s are left, but the cool-down is 10 s
        tracker.recordBannerClick();
        InterstitialTracker.lastClickTime -= 115000;
        tracker.pause();
        assertWait(tracker, 10000);
    }

    @Test
    public void gapBetweenClicksDoublesToFourMinutesThenStartsOver() {
        InterstitialTracker tracker = fresh();
        // The stored gap after each of four quick clicks: 30 s, 60 s, 120 s, then 30 s again.
        for (long gap : new long[]{30000, 60000, 120000, 30000}) {
            tracker.recordBannerClick();
            assertEquals(gap, prefs.getLong("key_current_min_time_between_clicks", 0));
        }
        // two clicks in: the 60 s gap holds once the cool-down is over
        tracker = tracker(2, 2, 5 * MIN, 0);
        tracker.recordBannerClick();
        // The cool-down is switched off so that only the gap limits: 50 s after the click is
        // blocked, and 61 s is allowed.
        tracker.cooldownMillis = 0;
        InterstitialTracker.lastClickTime -= 50000;
        assertFalse(tracker.canShowAd());
        InterstitialTracker.lastClickTime -= 11000;
        assertTrue(tracker.canShowAd());
        // a quiet minute resets the gap
        tracker.resume();
        tracker.recordBannerClick();
        assertEquals(30000, prefs.getLong("key_current_min_time_between_clicks", 0));
    }

    @Test
    public void fourClicksInADayWaitTillTheDayIsOver() {
        // Four clicks today, the first an hour ago: the wait is 23 h, which ends 24 h after the
        // first click.
        assertWait(tracker(4, 4, HOUR, 10 * MIN), 23 * HOUR);
        // 25 h after the first click, with no clicks counted today, ads are allowed.
        assertTrue(tracker(4, 0, 25 * HOUR, 25 * HOUR).canShowAd());
        assertFalse(tracker(5, 4, DAY + HOUR, 10 * MIN).canShowAd()); // four today, a later day
    }

    @Test
    public void tenClicksInFourDaysWaitTillTheFourthDayEnds() {
        // Ten clicks, the first three days ago: the wait is one day, to the end of the fourth day.
        assertWait(tracker(10, 0, 3 * DAY, HOUR), DAY);
        // Four days and an hour after the first click, the window is over and ads are allowed.
        assertTrue(tracker(10, 0, 4 * DAY + HOUR, HOUR).canShowAd());
    }

    @Test
    public void sixteenClicksInSevenDaysWaitTillTheSeventhDayEnds() {
        // Sixteen clicks, the first five days ago: the wait is two days, to the end of the seventh
        // day.
        assertWait(tracker(16, 0, 5 * DAY, HOUR), 2 * DAY);
    }

    @Test
    public void countersResetAfterSevenDaysOrWhenTheClockGoesBack() {
        // A first click eight days back is past the window, so checking zeroes the click count and
        // the first timestamp.
        assertTrue(tracker(20, 3, 8 * DAY, HOUR).canShowAd());
        assertEquals(0, prefs.getInt("key_banner_clicks", -1));
        assertEquals(0, prefs.getLong("key_banner_first_click_timestamp", -1));
        // A negative lastAgo puts the last click an hour ahead of now, which clears today's count.
        assertTrue(tracker(4, 4, HOUR, -HOUR).canShowAd());
        assertEquals(0, prefs.getInt("key_banner_clicks_today", -1));
    }

    @Test
    public void coolDownEndLeavesTheClickLimitsInForce() {
        // the fourth click today, the tenth in four days, the sixteenth in seven days
        for (int[] c : new int[][]{{3, 3, 1}, {9, 0, 48}, {15, 0, 120}}) {
            // c holds total clicks, clicks today and hours since the first click, one click short
            // of each cap.
            InterstitialTracker tracker = tracker(c[0], c[1], c[2] * HOUR, HOUR);
            tracker.recordBannerClick();
            // Five minutes on is past the cool-down, so the cap alone keeps ads blocked.
            InterstitialTracker.lastClickTime -= 5 * MIN;
            assertFalse(tracker.canShowAd());
        }
    }

    @Test
    public void interstitialDayOverKeepsTheBannerClickWindow() {
        InterstitialTracker tracker = tracker(10, 0, 3 * DAY, HOUR);
        tracker.recordInterstitialClick();
        // Moving the interstitial window a day back frees interstitials without touching the
        // banner counters.
        InterstitialTracker.firstInterstitialTime -= DAY;
        assertTrue(tracker.canShowInterstitial());
        // after a restart the ten banner clicks still count from their first one
        assertFalse(new InterstitialTracker(prefs).canShowAd());
    }

    @Test
    public void limitsAreKeptInThePreferences() {
        InterstitialTracker tracker = fresh();
        for (int i = 0; i < 4; i++) tracker.recordBannerClick();
        // The cool-down is switched off and the last click moved five minutes back, so only the
        // daily cap of four blocks.
        tracker.cooldownMillis = 0;
        InterstitialTracker.lastClickTime -= 5 * MIN;
        assertFalse(tracker.canShowAd());
        // A new tracker reading the same preferences is also blocked, so the count is persisted.
        assertFalse(new InterstitialTracker(prefs).canShowAd());
        assertEquals(4, prefs.getInt("key_banner_clicks_today", 0));
    }

    @Test
    public void fiveInterstitialClicksInADayStopInterstitials() {
        InterstitialTracker tracker = fresh();
        // Four interstitial clicks still allow interstitials; the fifth stops them.
        for (int i = 0; i < 4; i++) tracker.recordInterstitialClick();
        assertTrue(tracker.canShowInterstitial());
        tracker.recordInterstitialClick();
        // The stop is read from the preferences, since a fresh tracker also refuses.
        assertFalse(new InterstitialTracker(prefs).canShowInterstitial());
        InterstitialTracker.firstInterstitialTime -= DAY;
        // A day later interstitials are allowed again, and the stored count is reset to 0.
        assertTrue(tracker.canShowInterstitial());
        assertEquals(0, prefs.getInt("key_interstitial_clicks", -1));
    }
}
