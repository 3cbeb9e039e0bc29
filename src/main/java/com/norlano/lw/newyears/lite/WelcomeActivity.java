/*
 * Builds the welcome screen for the free build. It supplies the same ad, flavor and billing
 * objects as Settings, sets the free and full promo app lists, and ties a toggle button to the
 * "key_pref_enable_year2020" preference. The click listener writes the toggle state, and onResume
 * reads it back so the button matches changes made on the settings screen.
 */
package com.norlano.lw.newyears.lite;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.ToggleButton;

import androidx.appcompat.widget.Toolbar;

import app.billing.IabManager;

import com.norlano.lw.newyears.lite.ads.LiteAdsHelper;
import com.norlano.lw.newyears.lite.billing.LiteBillingData;
import com.norlano.ui.WelcomeBaseActivity;
import com.norlano.ui.ads.AdsHelperInterface;
import com.norlano.ui.flavor.FlavorConfigBase;
import com.norlano.ui.promo.PromoAppsHelper;
import com.gmc.newyears.livewallpaper.R;

public class WelcomeActivity extends WelcomeBaseActivity {

    @Override
    protected AdsHelperInterface getAdsHelper() {
        return new LiteAdsHelper(this, AdsHelperInterface.AdScreen.WELCOME);
    }

    @Override
    public Class getSettingsClass() {
        return Settings.class;
    }

    @Override
    protected FlavorConfigBase getFlavorConfig() {
        return new LiteFlavorConfig(this);
    }

    @Override
    protected IabManager getIabManager() {
        return new IabManager(this, new LiteBillingData());
    }

    @Override
    public void initUI() {

        // Empty arrays mean no views are removed for either the free or the full build.
        mIdViewsToRemoveOnFree = new int[]{};
        mIdViewsToRemoveOnFull = new int[]{};

        // The free list and the full list name the same three apps in the same order.
        mFeaturedFreeApps = new PromoAppsHelper.AppName[]{
                PromoAppsHelper.AppName.CHRISTMAS_COUNTDOWN,
                PromoAppsHelper.AppName.NEW_YEAR_COUNTDOWN,
                PromoAppsHelper.AppName.NATURE_TREE
        };
        mFeaturedFullApps = new PromoAppsHelper.AppName[]{
                PromoAppsHelper.AppName.CHRISTMAS_COUNTDOWN_FULL,
                PromoAppsHelper.AppName.NEW_YEAR_COUNTDOWN_FULL,
                PromoAppsHelper.AppName.NATURE_TREE_FULL
        };

        setAppNameKeyTrack("fireworks");

        setInterstitialTransitionPoint(InterstitialTransitionPoint.TAP_SETTINGS_AND_BACK_FROM_PREVIEW_BUTTON);
        // onResume reads this field, so it depends on initUI having already run.
        yearToggle = this.findViewById(R.id.toggleButton2020);

        findViewById(R.id.toggleButton2020).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This is the same key that Settings treats as part of its year group, so both
                // screens share one value.
                SharedPreferences.Editor editor = mPrefs.edit();
                editor.putBoolean("key_pref_enable_year2020", yearToggle.isChecked());
                // commit writes the value right away, before the listener returns.
                editor.commit();
            }
        });
    }

    @Override
    protected void onResume() {
        // A missing preference shows the toggle unchecked, because the default is false.
        yearToggle.setChecked(mPrefs.getBoolean("key_pref_enable_year2020", false));
        super.onResume();
    }

    @Override
    protected void setToolbarIcon(Toolbar toolbar) {
        toolbar.setNavigationIcon(R.mipmap.ic_launcher_year);
    }

    @Override
    public String getWSPartialPath() {
        return ".lw.WS";
    }

    ToggleButton yearToggle;

}
