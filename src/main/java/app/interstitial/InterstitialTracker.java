package app.interstitial;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

/**
 * Limits interstitials by banner and interstitial clicks. Counters are static and saved to
 * preferences so the limits hold across instances and process restarts.
 */
public class InterstitialTracker {
    // Timers
    ResumeTask resumeTask;
    /**
     * Set only while a resume is scheduled; pause() removes the task and clears both.
     */
    Handler handler;

    // Local storage
    SharedPreferences prefs;

    // Counters
    static long firstBannerClickTime, lastClickTime, minTimeBetweenClicks = 30000; static int bannerClicks, bannerClicksToday, currentDay;
    static long firstInterstitialTime; static int interstitialClicks;

    // Listener
    InterstitialCallback listener;

    // Enable flag
    boolean enabled = false;

    // Activity paused? Important not to trigger the interstitial in case paused
    boolean paused = true;

    // Cooldown
    long cooldownMillis = 0;

    /**
     * Builds based on preferences
     * @param prefs Shared preferences to retrieve previous banner interactions, if any.
     */
    public InterstitialTracker(SharedPreferences prefs) {
        // Retain shared preferences
        this.prefs = prefs;

        // If valid
        if (prefs != null) {
            // Load now, in case previous clicks to banner were had and app was killed meantime
            firstBannerClickTime = prefs.getLong("key_banner_first_click_timestamp", 0);
            // 0 means no click yet; the window checks treat a 0 start as long expired.
            lastClickTime = prefs.getLong("key_banner_last_click_timestamp", 0);
            bannerClicks = prefs.getInt("key_banner_clicks", 0);
            bannerClicksToday = prefs.getInt("key_banner_clicks_today", 0);
            currentDay = prefs.getInt("key_current_day", 0);

            // Update day counter according to first banner click time
            updateDayCounter();

            // Load minimum time between banner clicks currently
            minTimeBetweenClicks = prefs.getLong("key_current_min_time_between_clicks", 0);

            // If last click occurred more than kept time between clicks, reset time between clicks
            if (System.currentTimeMillis() - lastClickTime >= minTimeBetweenClicks) {
                // A gap longer than the current backoff starts the backoff over again at the next
                // click.
                minTimeBetweenClicks = 0;
            }

            // Retrieve number of interstitial clicks, if any
            interstitialClicks = prefs.getInt("key_interstitial_clicks", 0);

            // Retrieve first interstitial time
            firstInterstitialTime = prefs.getLong("key_interstitial_first_click_timestamp", 0);

            // Enable, if applicable
            enabled = true;

            // If can't show yet, schedule resumer
            if (!canShowAd()) {
                // Schedule
                scheduleResume(computeDelay());
            }
        }
    }

    /**
     * Computes the difference between current time and next change in advertisement being feasible
     */
    private long computeDelay() {
        // Store current time
        long time = System.currentTimeMillis();

        // Store delay
        long delay;

        // 7 days, 16 clicks
        if (time - firstBannerClickTime < 604800000 && bannerClicks > 15) {
            // Tiers from longest to shortest: 16+ clicks in 7 days waits until day 7 ends; e.g. 2
            // days in, the delay is 5 days.
            delay = 604800000 - (time - firstBannerClickTime);
        }

        // 4 days, 10 clicks
        else if (time - firstBannerClickTime < 345600000 && bannerClicks > 9) {
            // 10+ clicks within 4 days waits until the fourth day ends.
            delay = 345600000 - (time - firstBannerClickTime);
        }

        // 24 hours, 4 clicks
        else if (time - firstBannerClickTime < 86400000 && bannerClicks > 3) {
            // 4+ clicks within 24 hours waits until 24 hours after the first click.
            delay = 86400000 - (time - firstBannerClickTime);
        }

        // 4 or more clicks today
        else if (bannerClicksToday > 3) {
            // Compute difference to new day
            delay = 86400000L * (currentDay + 1) - (System.currentTimeMillis() - firstBannerClickTime);

            // If delay's below zero, set to 2000
            if (delay <= 0) delay = 2000;
        }

        // Less than minimum time between clicks
        else if (time - lastClickTime < minTimeBetweenClicks) {
            // Compute remaining wait
            delay = minTimeBetweenClicks - (time - lastClickTime);
        }

        // Hasn't limited yet, immediate
        else {
            // No limit applies; the cooldown below can still raise this.
            delay = 0;
        }

        // Build in cool-down if neccessary
        if (cooldownMillis > 0) {
            // If computed delay is lower than cooldown millis, use cooldown time instead.
            // Otherwise, reset cooldown.
            if (delay < cooldownMillis) delay = cooldownMillis;
            else cooldownMillis = 0;
        }

        // Return the delay
        return delay;
    }

    /**
     * Tracks banner click
     */
    public void recordBannerClick() {
        // Only if enabled...
        if (enabled) {
            // Update day counter
            updateDayCounter();

            // Count click now
            bannerClicksToday++;
            // Clicks count toward both the total for the window and the daily count.
            bannerClicks++;

            // Add cool-down period of 10 seconds
            cooldownMillis = 10000;

            // Store date as latest click
            lastClickTime = System.currentTimeMillis();

            // Retrieve editor
            SharedPreferences.Editor editor = prefs.edit();

            // Update banner clicks
            editor.putInt("key_banner_clicks", bannerClicks);

            // Update banner clicks today
            editor.putInt("key_banner_clicks_today", bannerClicksToday);

            // Store current day
            editor.putInt("key_current_day", currentDay);

            // Store last banner click time
            editor.putLong("key_banner_last_click_timestamp", lastClickTime);

            // If min time between clicks is not zero
            if (minTimeBetweenClicks != 0) {
                // Multiply min time between clicks by 2
                minTimeBetweenClicks *= 2;

                // Reset if above 4 minutes
                if (minTimeBetweenClicks >= 240000) {
                    // Backoff doubles 30s, 60s, 120s, then at 240s goes back to 30s.
                    minTimeBetweenClicks = 30000;
                }
            }
            // Otherwise, set 30 second wait
            else {
                // The first click in a run sets a 30 s gap.
                minTimeBetweenClicks = 30000;
            }

            // Set the minimum time between banner clicks
            editor.putLong("key_current_min_time_between_clicks", minTimeBetweenClicks);

            // If first banner click is zero
            if (firstBannerClickTime == 0) {
                // Set first banner click timestamp
                editor.putLong("key_banner_first_click_timestamp", lastClickTime);

                // Update first banner click time to last click timestamp
                firstBannerClickTime = lastClickTime;
            }

            // Apply changes
            editor.apply();
        }
    }

    /**
     * Schedules a re-flag to consider interstitial is now able to be shown.
     */
    void scheduleResume(long millis) {
        // Drop a resume still pending, so only the newest one fires
        if (handler != null) handler.removeCallbacks(resumeTask);

        // Create handler
        handler = new Handler(Looper.getMainLooper());

        // Create task
        resumeTask = new ResumeTask();

        // Schedule
        handler.postDelayed(resumeTask, millis);
    }

    /**
     * Set listener for interstitial triggers
     */
    public void setListener(InterstitialCallback listener) {
        // With no listener the resume task does nothing when it runs.
        this.listener = listener;
    }

    /**
     * Updates the current banner click day counter
     */
    void updateDayCounter() {
        // Set day count
        int count = firstBannerClickTime != 0 ? (int) Math.floor((System.currentTimeMillis() - firstBannerClickTime)/86400000d) : 0;

        // If count is above day counter
        if (count != currentDay) {
            // Update last day counter
            currentDay = count;

            // Reset banner clicks of today
            bannerClicksToday = 0;
        }
    }

    /**
     * Track interstitial click
     */
    public void recordInterstitialClick() {
        // Only if enabled...
        if (enabled) {
            // Count click
            interstitialClicks++;

            // Store current time
            long currentTime = System.currentTimeMillis();

            // Retrieve editor
            SharedPreferences.Editor editor = prefs.edit();

            // Update interstitial clicks
            editor.putInt("key_interstitial_clicks", interstitialClicks);

            // If first interstitial time is zero
            if (firstInterstitialTime == 0) {
                // Set first interstitial click timestamp
                editor.putLong("key_interstitial_first_click_timestamp", currentTime);

                // Update first interstitial time to current time
                firstInterstitialTime = currentTime;
            }

            // Apply changes
            editor.apply();
        }
    }

    /**
     * Checks if can show ads according to restrictions
     */
    public boolean canShowAd() {
        // If enabled
        if (enabled) {
            // Current time
            long currentTime = System.currentTimeMillis();

            // Flag
            boolean canShowAd;

            // If on cool-down beyond 2 minutes, remove cool-down; the click limits below still apply
            if (cooldownMillis > 0 && currentTime - lastClickTime >= 120000) {
                // Remove cool-down
                cooldownMillis = 0;
            }

            // If still on cool-down
            if (cooldownMillis > 0) {
                // Set flag to false
                canShowAd = false;
            }

            // Within the click limits
            else if (currentTime - lastClickTime >= minTimeBetweenClicks && bannerClicksToday < 4
                    && ((currentTime - firstBannerClickTime >= 86400000 || bannerClicks < 4) &&
                    (currentTime - firstBannerClickTime >= 345600000 || bannerClicks < 10) &&
                    (currentTime - firstBannerClickTime >= 604800000 || bannerClicks < 16))) {
                // Ad can be shown
                canShowAd = true;
            } else {
                // Default to false
                canShowAd = false;
            }

            // More than 7 days OR current time below last click time (entered future?)
            if (firstBannerClickTime != 0 && currentTime - firstBannerClickTime >= 604800000 || currentTime < lastClickTime) {
                // Retrieve editor
                SharedPreferences.Editor editor = prefs.edit();

                // Set banner first click timestamp to zero
                editor.putLong("key_banner_first_click_timestamp", 0);

                // Set last click timestamp to zero
                editor.putLong("key_banner_last_click_timestamp", 0);

                // Set banner clicks to zero
                editor.putInt("key_banner_clicks", 0);

                // Set clicks today to zero
                editor.putInt("key_banner_clicks_today", 0);

                // Set current day to zero
                editor.putInt("key_current_day", 0);

                // Set current minimum time between clicks to zero
                editor.putLong("key_current_min_time_between_clicks", 0);

                // Apply changes
                editor.apply();

                // Update first banner click timestamp
                firstBannerClickTime = 0;

                // Update last click timestamp
                lastClickTime = 0;

                // Update banner clicks
                bannerClicks = 0;

                // Update minimum time between clicks
                minTimeBetweenClicks = 0;

                // Update banner clicks today
                bannerClicksToday = 0;

                // Update current day
                currentDay = 0;

                // After a reset, ads can be shown
                canShowAd = true;
            }

            // Return can show boolean
            return canShowAd;
        }

        // Return true by default
        return true;
    }

    /*
     * Can't click more than 5x per day
     */

    /**
     * Checks if can show interstitial according to restrictions
     */
    public boolean canShowInterstitial() {
        // If enabled
        if (enabled) {
            // Store current time
            long currentTime = System.currentTimeMillis();

            // Flag
            boolean canShowInterstitial;

            // Five or more clicks within a day of the first one
            if (currentTime - firstInterstitialTime < 86400000 && (interstitialClicks >= 5)) {
                // Interstitial can't be shown
                canShowInterstitial = false;
            }

            // More than a day
            else if (firstInterstitialTime != 0 && currentTime - firstInterstitialTime >= 86400000 || currentTime < firstInterstitialTime) {
                // Retrieve editor
                SharedPreferences.Editor editor = prefs.edit();

                // Set interstitial first click timestamp to zero
                editor.putLong("key_interstitial_first_click_timestamp", 0);

                // Set interstitial clicks to zero
                editor.putInt("key_interstitial_clicks", 0);

                // Apply changes
                editor.apply();

                // Update first interstitial timestamp
                firstInterstitialTime = 0;

                // Update interstitial clicks
                interstitialClicks = 0;

                // Set flag to true
                canShowInterstitial = true;
            }

            // Default is true
            else {
                // Reached when fewer than 5 clicks fall within the day window.
                canShowInterstitial = true;
            }

            // Return can show boolean
            return canShowInterstitial;
        }

        // Return true by default
        return true;
    }

    /**
     * Pauses, in case stopping
     */
    public void pause() {
        // Set flag
        paused = true;

        // Halt timer
        try {
            // Removing the task stops the listener from firing while stopped; otherwise run()
            // would just see paused.
            if (handler != null && resumeTask != null) {
                handler.removeCallbacks(resumeTask);
                // Clearing both lets the next scheduleResume start fresh.
                handler = null; resumeTask = null;
            }
        } catch (Exception ex) {}
    }

    /**
     * Resume, in case starting
     */
    public void resume() {
        // Set flag
        paused = false;

        // Update day counter
        updateDayCounter();

        // If can now show an ad and last click occurred more than a minute ago, reset min time between clicks to zero...
        if (canShowAd() && System.currentTimeMillis() - lastClickTime >= 60000) {
            // Clearing the backoff after a minute of quiet means the next click starts at 30 s
            // again.
            minTimeBetweenClicks = 0;
        }

        // Re-evaluate now
        if (!canShowAd()) {
            // Schedule resume...
            scheduleResume(computeDelay());
        }
    }

    /**
     * Triggers resumer
     */
    private class ResumeTask implements Runnable {
        @Override
        public void run() {
            // Reset cool-down
            cooldownMillis = 0;

            // If not paused
            if (!paused) {
                // Trigger listener, if valid
                if (listener != null) {
                    // Called on the main looper, so the listener may touch the UI.
                    listener.onInterstitialAction();
                }
            }
        }
    }
}
