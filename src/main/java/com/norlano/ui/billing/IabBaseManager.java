/*
 * Base purchase manager that knows of no purchases: every check returns false, purchase, requery
 * and dispose do nothing, and no promo-code view is built. Its SKU list holds one marker entry
 * unless a subclass replaces mSkuArray.
 */
package com.norlano.ui.billing;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

public class IabBaseManager {

    /**
     * Protected so subclasses can swap in their own product list; getSKUArray and getLastSKU read
     * it directly.
     */
    protected String[] mSkuArray;

    public IabBaseManager() {
        mSkuArray = new String[]{"IabBaseManager.noskus"};
    }

    public void setSharedPreferences(SharedPreferences bSP) {

    }

    /**
     * False tells the caller the result was not handled here.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void purchaseItem(String pSKU) {

    }

    public String[] getSKUArray() {
        return mSkuArray;
    }

    public String getLastSKU() {
        // Takes the final element; with the default array that is the single marker. An empty
        // array would throw here.
        return mSkuArray[mSkuArray.length - 1];
    }

    public View showPromoCodeDialog(Activity bContext) {
        return null;
    }

    public void dispose() {

    }

    public void requeryPurchases() {

    }

    public boolean verifyLicenseCode(String mCode, String mSignature) {
        return false;
    }

    public boolean getPurchaseState(String pSKU) {
        return false;
    }

    public boolean checkPurchaseState() {
        return false;
    }

}
