/*
 * Wraps the Play Billing client for one-time in-app items. Construction starts the connection, and
 * a successful setup fetches item details and existing purchases. Purchases from the update
 * listener or from a query are checked against a public key rebuilt from seven encrypted parts,
 * acknowledged if needed, and recorded in SharedPreferences under keys and values encrypted with a
 * per-device prefix. State checks read those entries back and fall back to a second "_gen" entry.
 * Preferences must be set, through setSharedPreferences or the four-argument constructor, before
 * any preference access, because each one dereferences that field.
 */
package app.billing;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.Log;

import app.billing.security.PreferenceCipher;
import app.billing.security.SignatureVerifier;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.norlano.ui.billing.BillingBaseData;
import com.norlano.ui.billing.IabBaseManager;
import com.norlano.ui.billing.IabListener;

import java.io.IOException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

public class IabManager extends IabBaseManager implements PurchasesUpdatedListener, BillingClientStateListener {
    /**
     * Repeating key for xorWithKey; the constructor sets element 2 before any decoding, so that
     * assignment must stay ahead of every xorWithKey call.
     */
    private byte xorKey[] = {0, 0, 0, 0, 0};
    private Activity activity;
    private Context context;
    private IabListener listener;
    private SharedPreferences preferences;
    /**
     * Key string passed with each encrypted public-key part to decrypt; fixed once in the
     * constructor.
     */
    private final String cipherKey;
    private byte[] cipherBytes;

    /**
     * ANDROID_ID followed by characters 80 to 89 of key parts 2 and 5; prepended to a SKU to form
     * preference keys and padded into the acknowledgement payload.
     */
    String devicePrefix;
    /**
     * Second argument to every encrypt and decrypt of preference entries; built from ANDROID_ID
     * plus characters 80 to 84 of key part 5.
     */
    private final String ivSeed;
    BillingBaseData billingData;
    PreferenceCipher cipher;
    BillingClient billingClient;
    /**
     * Taken from getPublicKey in order; parts 1 and 4 need at least 100 characters and parts 2 and
     * 5 at least 90, or the substring calls throw.
     */
    private String keyPart0, keyPart1, keyPart2, keyPart3, keyPart4, keyPart5, keyPart6;
    /**
     * Cached item details; null until the first non-empty details query succeeds, and purchaseItem
     * and requeryPurchases do nothing useful while it is null.
     */
    List<SkuDetails> purchases;

    IabManager(Activity activity, Context context, BillingBaseData billingData) {
        if (activity != null) {
            // The cast throws ClassCastException unless the activity implements IabListener.
            this.listener = (IabListener)activity;
            this.activity = activity;
        }
        this.context = context;
        String packageName = this.context.getPackageName();
        this.billingData = billingData;
        mSkuArray = billingData.getSKUArray();
        // The array must hold at least seven elements, one per key part.
        String[] publicKeyParts = billingData.getPublicKey();
        keyPart0 = publicKeyParts[0];
        keyPart1 = publicKeyParts[1];
        keyPart2 = publicKeyParts[2];
        keyPart3 = publicKeyParts[3];
        keyPart4 = publicKeyParts[4];
        keyPart5 = publicKeyParts[5];
        keyPart6 = publicKeyParts[6];
        xorKey[2] = (byte)0x4c;
        byte[] cipherKeyBytes = {0, 0, 0, 0, 0, 0, 0, 0};
        // Decoded in place with the XOR key.
        xorWithKey(cipherKeyBytes);
        cipherKey = new String(cipherKeyBytes);
        // Characters 80 to 99 of part 4 feed the preference cipher.
        cipherBytes = keyPart4.substring(80, 100).getBytes();
        devicePrefix = Settings.Secure.getString(this.context.getContentResolver(), Settings.Secure.ANDROID_ID);
        devicePrefix += keyPart2.substring(80, 90) + keyPart5.substring(80, 90);
        ivSeed = Settings.Secure.getString(this.context.getContentResolver(), Settings.Secure.ANDROID_ID) + keyPart5.substring(80, 85);
        // This cipher and ivSeed encode every stored purchase entry, so changing any input makes
        // earlier entries unreadable.
        cipher = new PreferenceCipher(cipherBytes, packageName, devicePrefix);
        // Uses the activity when one was given, otherwise the plain context.
        BillingClient.Builder builder = BillingClient.newBuilder(this.activity == null ? this.context : this.activity);
        builder.enablePendingPurchases();
        builder.setListener(this);
        billingClient = builder.build();
        // Connection is asynchronous; the queries start in onBillingSetupFinished.
        connectBillingClient();
    }

    public IabManager(Activity activity, BillingBaseData billingData) {
        this(activity, (Context)activity, billingData);
    }

    public IabManager(Context context, BillingBaseData billingData) {
        this(null, context, billingData);
    }

    /**
     * The only constructor that sets preferences; it also replaces the listener, which the
     * delegated constructor leaves null.
     */
    public IabManager(Context context, IabListener listener, BillingBaseData billingData, SharedPreferences preferences) {
        this(null, context, billingData);
        this.listener = listener;
        setSharedPreferences(preferences);
    }

    /**
     * Rebuilds the full public key on every call; an IOException from the verifier counts as an
     * invalid signature.
     */
    private boolean isValidSignature(String data, String signature) {
        try {
            return SignatureVerifier.verifyPurchase(decryptPublicKey(), data, signature);
        } catch (IOException e) {
            Log.e("IabManager", "Got an exception trying to validate a purchase: " + e);
            return false;
        }
    }

    /**
     * Changes the buffer in place and returns that same array; byte i is combined with key[i % 5],
     * so byte 7 uses key[2].
     */
    private byte[] xorWithKey(byte[] buffer) {
        int keyLen = xorKey.length;
        for (int i = 0; i < buffer.length; ++i) {
            buffer[i] = (byte)(buffer[i] ^ xorKey[i % keyLen]);
        }
        return buffer;
    }

    /**
     * Writes two lowercase hex digits per digest byte, high nibble first, so 0x3A becomes "3a" and
     * the 16-byte digest gives 32 characters; returns null if any exception occurs.
     */
    private static String md5Hex(String message) {
        MessageDigest digest;
        String resStr = null;
        try {
            digest = MessageDigest.getInstance("MD5");
            digest.reset();
            digest.update(message.getBytes());
            byte[] hash = digest.digest();
            int size = hash.length;
            StringBuilder h = new StringBuilder(size << 1);
            for (int i = 0; i < size; i++) {
                h.append(Character.forDigit((hash[i] & 0xF0) >> 4, 16));
                h.append(Character.forDigit(hash[i] & 15, 16));
            }
            resStr = h.toString();
        } catch (Exception e) {
        }
        return resStr;
    }

    /**
     * Decrypts parts 0 to 6 in order and joins them; if a decrypt throws, the result holds only
     * the parts decoded before it.
     */
    private String decryptPublicKey() {
        String publicEncryptedKey = "";
        PreferenceCipher decryptCipher = createCipher();

        try {
            publicEncryptedKey = decryptCipher.decrypt(keyPart0, cipherKey);
            publicEncryptedKey += decryptCipher.decrypt(keyPart1, cipherKey);
            publicEncryptedKey += decryptCipher.decrypt(keyPart2, cipherKey);
            publicEncryptedKey += decryptCipher.decrypt(keyPart3, cipherKey);
            publicEncryptedKey += decryptCipher.decrypt(keyPart4, cipherKey);
            publicEncryptedKey += decryptCipher.decrypt(keyPart5, cipherKey);
            publicEncryptedKey += decryptCipher.decrypt(keyPart6, cipherKey);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return publicEncryptedKey;
    }

    // Brings the string to exactly 36 characters.
    String padOrTruncate(String string) {
        final String padChars = "012345678901234567890123456789123456";
        // Example: a 20-character input gets padChars from index 20, "0123456789123456", giving 36
        // characters.
        if (string.length() >= 36) {
            return string.substring(0, 36);
        } else return string + padChars.substring(string.length());
    }

    /**
     * No reconnect here; only purchaseItem calls connectBillingClient again.
     */
    @Override
    public void onBillingServiceDisconnected() {}

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        // Both queries need a ready client, so they run only on a successful setup.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && billingClient != null) {
            querySkuDetails();
            queryPurchases();
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        int responseCode = billingResult.getResponseCode();

        // Purchases arriving here are handled with notify true, so the listener hears about each
        // acknowledged one.
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            if (purchases != null) {
                for (Purchase purchase : purchases) {
                    handlePurchase(purchase, true);
                }
            }
        } else {
            // Handle any other error codes.
            IabListener.ResponseCode errorCode = IabListener.ResponseCode.GENERAL_ERROR;
            // Same code mapping as purchaseItem: ITEM_ALREADY_OWNED is reported as PENDING and
            // USER_CANCELED as USER_CANCELED, while any other code is reported as GENERAL_ERROR.
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                errorCode = IabListener.ResponseCode.PENDING;
            } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                errorCode = IabListener.ResponseCode.USER_CANCELED;
            }
            if (listener != null) {
                listener.onIabPurchaseNotOK(errorCode);
            }
        }
    }

    /**
     * Stores the encrypted text sku + "_1" under the encrypted devicePrefix + sku key, which
     * getPurchaseState later decrypts and compares, plus the raw purchase token under "token_" +
     * sku.
     */
    void recordPurchase(Purchase purchase) {
        String token = purchase.getPurchaseToken();
        String sku = purchase.getSku();

        String existingToken = preferences.getString(cipher.encrypt(devicePrefix + sku, ivSeed), "");
        // An existing entry means the purchase is already recorded, so neither value is rewritten.
        if (! existingToken.equals("")) {
            return;
        }
        SharedPreferences.Editor prefsEditor = preferences.edit();
        prefsEditor.putString(cipher.encrypt(devicePrefix + sku, ivSeed), cipher.encrypt(sku + "_1", ivSeed));
        prefsEditor.putString("token_" + sku, token);
        // commit writes synchronously, so a getPurchaseState call right after sees the entry.
        prefsEditor.commit();
    }

    void handlePurchase(final Purchase purchase, final boolean notify) {
        if (billingClient == null) {
            return;
        }
        // Purchase retrieved from queryPurchases or from the purchases update listener.
        int state = purchase.getPurchaseState();
        // State 1 is handled as purchased and state 2 as pending; any other state, or a failed
        // signature check, leaves storage and listener untouched.
        if (state == 1) {
            // Acknowledge the purchase if it hasn't already been acknowledged.
            if (isValidSignature(purchase.getOriginalJson(), purchase.getSignature())) {
                if (! purchase.isAcknowledged()) {
                    // The payload is the 36-character padded prefix plus the 32-digit hash of that
                    // prefix, characters 80 to 99 of part 1 and the SKU: 68 characters in all.
                    String devPlayToken = padOrTruncate(devicePrefix);
                    devPlayToken = devPlayToken + md5Hex(devPlayToken + (keyPart1.substring(80, 100) + purchase.getSku()));

                    AcknowledgePurchaseParams.Builder acknowledgePurchaseParams =
                            AcknowledgePurchaseParams.newBuilder();
                    acknowledgePurchaseParams.setPurchaseToken(purchase.getPurchaseToken());
                    acknowledgePurchaseParams.setDeveloperPayload(devPlayToken);
                    AcknowledgePurchaseParams acknowledgePurchaseParams1 = acknowledgePurchaseParams.build();
                    // Only after Play reports the acknowledgement OK is the purchase recorded and,
                    // with notify set, reported to the listener.
                    billingClient.acknowledgePurchase(acknowledgePurchaseParams1, new AcknowledgePurchaseResponseListener() {
                        @Override
                        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                recordPurchase(purchase);
                                if (listener != null && notify) {
                                    listener.onIabPurchaseOk(purchase.getSku());
                                }
                            }
                        }
                    });

                } else {
                    // Already-acknowledged purchases are recorded without a listener call.
                    recordPurchase(purchase);
                }
            }
        } else if (state == 2) {

            // Payment is still pending.

            if (listener != null && notify) {
                listener.onIabPurchaseNotOK(IabListener.ResponseCode.PENDING);
            }
        }
    }

    /**
     * Replaces the cached details list, then stores each price under the plain SKU key and the
     * original price under sku + "_original", committing once per item.
     */
    void cacheSkuDetails(List<SkuDetails> skuDetails) {
        purchases = skuDetails;
        for (SkuDetails purchase : skuDetails) {
            String sku = purchase.getSku();
            String price = purchase.getPrice();
            String priceRaw = purchase.getOriginalPrice();
            SharedPreferences.Editor prefsEditor = preferences.edit();
            prefsEditor.putString(sku, price);
            prefsEditor.putString(sku + "_original", priceRaw);
            prefsEditor.commit();
        }
        if (listener != null) {
            listener.onIabPreferencesUpdated();
        }
    }

    void connectBillingClient() {
        // Skipped when the client is ready or disposed, so repeated calls don't restart a live
        // connection.
        if (billingClient != null && ! billingClient.isReady()) {
            billingClient.startConnection(this);
        }
    }

    /**
     * Same decrypt-and-compare check as getPurchaseState, but on the devicePrefix + sku + "_gen"
     * key; a missing entry or a decrypt failure gives false.
     */
    public boolean isPurchasedCached(String sku) {
        String token = preferences.getString(cipher.encrypt(devicePrefix + sku + "_gen", ivSeed), "");
        if (token.equals("")) {
            return false;
        }
        try {
            String newToken = cipher.decrypt(token, ivSeed);
            // The text must start with the SKU and the rest must be exactly "_1": for sku "pro",
            // "pro_1" passes and "pro_10" fails.
            if (newToken.indexOf(sku) == 0 && newToken.substring(sku.length()).equals("_1")) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Builds a separate cipher, used only to decrypt the public-key parts, from three byte arrays
     * decoded with xorWithKey: a 20-byte salt, a 38-byte value passed as a string, and a 21-byte
     * name.
     */
    PreferenceCipher createCipher() {
        byte[] saltBytes = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        byte[] nameBytes = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        byte[] ivBytes = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

        xorWithKey(saltBytes);
        // Turns the decoded bytes into a string and re-encodes its first 20 characters.
        saltBytes = new String(saltBytes).substring(0, 20).getBytes();
        xorWithKey(ivBytes);
        String ivString = new String(ivBytes);
        xorWithKey(nameBytes);
        String name = new String(nameBytes);
        return new PreferenceCipher(saltBytes, ivString, name);
    }

    // Public interface.
    @Override
    public boolean checkPurchaseState() {
        boolean found = false;

        // Checks every SKU and keeps going after a match; the result is true if any one is
        // purchased.
        for (int i = 0; i < mSkuArray.length; ++i) {
            if (getPurchaseState(mSkuArray[i])) {
                found = true;
            }
        }
        return found;
    }

    public void queryPurchases() {
        // run() is called directly, so the query executes on the calling thread.
        new Runnable() {
            public void run() {

                if (billingClient != null) {
                    try {
                        Purchase.PurchasesResult purchasesResult =
                                billingClient.queryPurchases("inapp");
                        if (purchasesResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            for (Purchase purchase: purchasesResult.getPurchasesList()) {
                                // notify false keeps restored purchases from reaching
                                // onIabPurchaseOk.
                                handlePurchase(purchase, false);
                            }
                            // An empty purchase list blanks the stored entries of every SKU still
                            // reported as purchased.
                            if (purchasesResult.getPurchasesList().size() == 0) {
                                clearPurchases();
                            }
                            if (listener != null) {
                                listener.onIabPreferencesUpdated();
                            }
                        }
                    } catch (Exception e) {

                    }
                }
            }
        }.run();
    }

    @Override
    public void dispose() {
        // Connection ends and the field is nulled only when ready; afterwards handlePurchase, the
        // queries and purchaseItem find a null client.
        if (billingClient != null && billingClient.isReady()) {
            billingClient.endConnection();
            billingClient = null;
        }
    }

    void querySkuDetails() {

        List<String> skuList = new ArrayList<> ();
        try {
            if (billingClient != null) {
                for (int i = 0; i < mSkuArray.length; i++) {
                    skuList.add(mSkuArray[i]);
                }
                SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                params.setSkusList(skuList);
                params.setType("inapp");
                // Results arrive asynchronously, and only an OK, non-empty list replaces the
                // cached details.
                billingClient.querySkuDetailsAsync(params.build(),  new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null && ! skuDetailsList.isEmpty()) {
                            cacheSkuDetails(skuDetailsList);
                        }
                    }
                });
            }
        } catch (Exception ex) { }
    }

    /**
     * Blanks the main entry and token only for SKUs currently reported as purchased, and commits
     * only if one changed. The "_gen" entry is left as is, so getPurchaseState can still return
     * true through isPurchasedCached.
     */
    void clearPurchases() {
        SharedPreferences.Editor prefsEditor = preferences.edit();
        boolean cleared = false;
        for (int i = 0; i < mSkuArray.length; i++) {
            if (getPurchaseState(mSkuArray[i])) {
                prefsEditor.putString(cipher.encrypt(devicePrefix + mSkuArray[i], ivSeed), "");
                prefsEditor.putString("token_" + mSkuArray[i], "");
                cleared = true;
            }
        }
        if (cleared) {
            prefsEditor.commit();
        }

    }

    /**
     * A blank entry, a mismatched value or a decrypt exception each defer to isPurchasedCached
     * rather than returning false.
     */
    @Override
    public boolean getPurchaseState(String sku) {
        String token = preferences.getString(cipher.encrypt(devicePrefix + sku, ivSeed), "");
        if (token.equals("")) {
            return isPurchasedCached(sku);
        }
        try {
            String newToken = cipher.decrypt(token, ivSeed);
            if (newToken.indexOf(sku) == 0 && newToken.substring(sku.length()).equals("_1")) {
                return true;
            } else {
                return isPurchasedCached(sku);
            }
        } catch (Exception e) {
            return isPurchasedCached(sku);
        }
    }

    // Interface methods.
    @Override
    public void purchaseItem(String skuId) {

        // Refuses until the client is ready and item details are cached, and starts a reconnect if
        // the client exists but is not ready.
        if (billingClient == null || ! billingClient.isReady() || purchases == null) {
            if (listener != null) {
                listener.onIabPurchaseNotOK(IabListener.ResponseCode.BILLING_SERVICE_NOT_READY);
            }
            if (billingClient != null && ! billingClient.isReady()) {
                connectBillingClient();
            }
            return;
        }

        SkuDetails purchase = null;
        // Linear search of the cached details for the requested SKU id.
        for (SkuDetails purchaseSku : purchases) {
            if (purchaseSku.getSku().equals(skuId)) {
                purchase = purchaseSku;
                break;
            }
        }
        BillingFlowParams.Builder purchaseParams = BillingFlowParams.newBuilder();
        purchaseParams.setSkuDetails(purchase);
        BillingFlowParams purchaseParams1 = purchaseParams.build();
        // Uses the activity field, which stays null for the context-only constructors; a
        // successful purchase is then reported through onPurchasesUpdated.
        BillingResult billingResult = billingClient.launchBillingFlow(activity, purchaseParams1);
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            IabListener.ResponseCode errorCode = IabListener.ResponseCode.GENERAL_ERROR;
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                errorCode = IabListener.ResponseCode.PENDING;
            } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                errorCode = IabListener.ResponseCode.USER_CANCELED;
            }
            if (listener != null) {
                listener.onIabPurchaseNotOK(errorCode);
            }
        }

    }

    @Override
    public void requeryPurchases() {
        // Queries again only once the client is ready and item details have been loaded.
        if (billingClient != null && billingClient.isReady() && purchases != null) {
            queryPurchases();
        }
    }

    @Override
    public void setSharedPreferences(SharedPreferences preferences) {
        this.preferences = preferences;
        // Also passes the same preferences, with the context, to billingData's
        // initPreferenceGetHelper.
        this.billingData.initPreferenceGetHelper(context, this.preferences);
    }

}
