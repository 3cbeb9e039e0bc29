package com.google.ads.consent;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Google consent SDK's ConsentInformation. There is no consent server: the
 * location is unknown (isRequestLocationInEeaOrUnknown is true), there are no ad providers, and
 * the status is the one last set, kept in the stand-in's own preferences (UNKNOWN at first).
 * requestConsentInfoUpdate answers with it through the main looper.
 */
public class ConsentInformation {
    static final String PREFS = "mobileads_consent", KEY_STATUS = "consent_status";

    final SharedPreferences prefs;

    ConsentInformation(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static ConsentInformation getInstance(Context context) {
        return new ConsentInformation(context);
    }

    public void requestConsentInfoUpdate(String[] publisherIds, final ConsentInfoUpdateListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onConsentInfoUpdated(getConsentStatus());
            }
        });
    }

    public List<AdProvider> getAdProviders() {
        return new ArrayList<>();
    }

    public ConsentStatus getConsentStatus() {
        return ConsentStatus.valueOf(prefs.getString(KEY_STATUS, ConsentStatus.UNKNOWN.name()));
    }

    public void setConsentStatus(ConsentStatus status) {
        prefs.edit().putString(KEY_STATUS, status.name()).apply();
    }

    /**
     * Whether the request location is in the EEA or unknown.
     */
    public boolean isRequestLocationInEeaOrUnknown() {
        return true;
    }
}
