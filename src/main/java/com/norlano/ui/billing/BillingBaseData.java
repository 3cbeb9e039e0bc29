package com.norlano.ui.billing;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * What a flavour hands its billing manager: the product ids it sells and the parts of the store's
 * public key, kept as given.
 */
public class BillingBaseData {

    private final String[] mSkuArray;
    private final String[] mPublicKey;
    protected Context mContext;
    protected SharedPreferences mPrefs;

    public BillingBaseData(String[] skus, String[] keyParts) {
        mSkuArray = skus;
        mPublicKey = keyParts;
    }

    public String[] getSKUArray() {
        return mSkuArray;
    }

    public String[] getPublicKey() {
        return mPublicKey;
    }

    /**
     * Keeps the preferences the manager stores its prices and purchase records in.
     */
    public void initPreferenceGetHelper(Context context, SharedPreferences preferences) {
        mContext = context;
        mPrefs = preferences;
    }
}
