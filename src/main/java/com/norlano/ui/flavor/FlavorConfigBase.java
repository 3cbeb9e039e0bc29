/*
 * Holds build-flavor facts: whether this is the free edition, the package name of the paid
 * edition, and the target store. The Context constructor derives the first two from the app's
 * package name.
 */
package com.norlano.ui.flavor;

import android.content.Context;

import com.norlano.ui.promo.StoreSettings;

public class FlavorConfigBase {

    protected boolean mFreeVersion;
    protected String mPremiumPackageName;
    protected StoreSettings.Stores mStore;

    /**
     * With no Context, the app is assumed free, has no premium package and targets Google Play.
     */
    public FlavorConfigBase() {
        super();
        mFreeVersion = true;
        mPremiumPackageName = "";
        mStore = StoreSettings.Stores.GOOGLE_PLAY;
    }

    public FlavorConfigBase(Context bContext) {
        // Free only when the package name ends in ".free".
        mFreeVersion = bContext.getPackageName().endsWith(".free");

        // Replaces every ".free" in the name, so "a.b.free" gives "a.b.full". A name without
        // ".free" comes back unchanged.
        mPremiumPackageName = bContext.getPackageName().replace(".free",".full");
        mStore = StoreSettings.Stores.GOOGLE_PLAY;


    }

    public boolean isFreeVersion() {
        return mFreeVersion;
    }

    public String getPremiumPackageName() {
        return mPremiumPackageName;
    }

    public StoreSettings.Stores getStore() {
        return mStore;
    }
}
