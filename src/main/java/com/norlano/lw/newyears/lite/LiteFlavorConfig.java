/*
 * Sets up the shared flavor configuration as a free build for Google Play, with the premium
 * package name set to this app's own package.
 */
package com.norlano.lw.newyears.lite;

import android.content.Context;

import com.norlano.ui.flavor.FlavorConfigBase;
import com.norlano.ui.promo.StoreSettings;

public class LiteFlavorConfig extends FlavorConfigBase {

    public LiteFlavorConfig(Context context) {
        super(context);
        mFreeVersion = true;
        mPremiumPackageName = context.getPackageName();
        mStore = StoreSettings.Stores.GOOGLE_PLAY;
    }
}
