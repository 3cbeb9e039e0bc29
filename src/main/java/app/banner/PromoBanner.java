package app.banner;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.ads.ViewIds;

import com.norlano.ui.promo.PromoAppsHelper;

/**
 * Inserts banner and takes care of refresh through defined intervals (on display + time)
 */

public class PromoBanner {
    // Necessary members
    PromoAppsHelper promoHelper;

    // UI handling
    RelativeLayout container;
    /**
     * Only these views are bound, in bindNextApp; the container itself takes the clicks.
     */
    ImageView iconView;
    TextView titleView, summaryView, freeLabel;

    // Binds action to listener
    BannerCallback callback;

    // Interval timer
    Handler handler;
    /**
     * Set only while a refresh is scheduled; pause() clears it together with the handler.
     */
    RefreshTask refreshTask;

    // Interval and status
    long shownAtMillis, displayedMillis;
    /**
     * Starts paused, so displayed time only accrues after the first show().
     */
    boolean clicked = false, paused = true;

    // App Data
    PromoAppsHelper.AppData appData;

    /**
     * Build new banner
     */
    public PromoBanner(RelativeLayout container, PromoAppsHelper promoHelper) {
        // Retain container
        this.container = container;

        // Views
        this.iconView = (ImageView)container.findViewById(ViewIds.imageViewNORLANOAdIcon);
        // All four views are found in the container, so the layout must define each id, otherwise
        // bindNextApp fails on a missing view.
        this.titleView = (TextView)container.findViewById(ViewIds.textViewNORLANOAdTitle);
        this.summaryView = (TextView)container.findViewById(ViewIds.textViewNORLANOAdSummary);
        this.freeLabel = (TextView)container.findViewById(ViewIds.textViewFREE);

        // Retain promo helper
        this.promoHelper = promoHelper;

        // Set listener on container
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trigger click tracking, if/where applicable
                if (appData != null) {
                    // Tracking runs before the callback, so a callback that throws still leaves
                    // the click recorded and clicked set.
                    PromoBanner.this.promoHelper.onBannerClick(appData);
                    // Store that a click event was had
                    clicked = true;
                }

                // If bound, run action
                if (callback != null) callback.onBannerAction();
            }
        });

        // On first run, bind data
        bindNextApp();
    }

    /**
     * Pause interval, if using
     */
    public void pause() {
        // Add to displayed time if was shown
        if (!paused) {
            // Time on screen adds up across pauses; e.g. shown 12000 ms, paused, shown again
            // leaves 18000 ms until the next refresh.
            displayedMillis += SystemClock.elapsedRealtime() - shownAtMillis;
        }

        // Set (not)shown flag
        paused = true;

        // Halt timer
        try {
            // Handler and task are created as a pair, so removing and clearing both means a late
            // run cannot rebind while hidden.
            if (handler != null && refreshTask != null) {
                handler.removeCallbacks(refreshTask);
                handler = null; refreshTask = null;
            }
        } catch (Exception ex) {}
    }

    /**
     * Schedules the refresh task after the given delay
     */
    void scheduleRefresh(long interval) {
        // Initiate handler and task
        handler = new Handler(Looper.getMainLooper());
        // A new handler per schedule; show() without pause() leaves the earlier task posted, and
        // it runs too.
        refreshTask = new RefreshTask();

        // Schedule task
        handler.postDelayed(refreshTask, interval);
    }

    /**
     * Binds next app and updates counter
     */
    public void bindNextApp() {
        // Reset displayed time
        displayedMillis = 0;

        // Banner shown
        shownAtMillis = SystemClock.elapsedRealtime();

        // Retrieve next app
        appData = promoHelper.getNextAppForNORLANOBanner();

        // Bind views
        iconView.setImageResource(appData.resourceIcon);
        // Every call replaces the data; a null appData from the helper would fail here.
        titleView.setText(appData.resourceName);
        summaryView.setText(appData.resourceDescription);
        // GONE instead of INVISIBLE, so the label takes no space for paid apps.
        freeLabel.setVisibility(appData.free ? View.VISIBLE : View.GONE);
    }

    /**
     * Show refresher, if applicable
     */
    public void show() {
        // If clicked or the interval has elapsed, bind app
        if (clicked || 30000L <= displayedMillis) {
            // Reset click flag
            clicked = false;

            // Rebind
            bindNextApp();
        }

        // Update shown at (reset)
        shownAtMillis = SystemClock.elapsedRealtime();

        // Set flag
        paused = false;

        // Re-set timer
        scheduleRefresh(30000L - displayedMillis);
    }

    /**
     * Task that will re-schedule upon completion
     */
    private class RefreshTask implements Runnable {
        /**
         * paused is read when the task runs, so a task that pause() could not remove does nothing
         * after a pause.
         */
        @Override
        public void run() {
            // If not paused
            if (!paused) {
                // Bind stuff
                bindNextApp();

                // Re-schedule task
                scheduleRefresh(30000L);
            }
        }
    }
}
