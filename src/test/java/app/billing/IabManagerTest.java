/*
 * Robolectric tests that drive IabManager against a store made of BillingClient's static products
 * and purchases lists, which emptyStore clears after each test. Each test builds a ScreenActivity
 * as the listener, lets the main looper run to deliver the connection and query callbacks, then
 * checks what the listener heard, the prices cached in preferences and the purchase state.
 * Purchases are signed with a freshly generated RSA key rather than the app's, and the tests
 * expect none of them to count as paid.
 */
package app.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.util.Base64;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.norlano.lw.newyears.lite.billing.LiteBillingData;
import com.norlano.ui.billing.IabListener;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IabManagerTest {

    /** A screen as the welcome and settings screens are: an Activity that is the IabListener. */
    public static class ScreenActivity extends Activity implements IabListener {
        /**
         * Each callback is stored as text: "ok " plus the sku, the response code's name, or
         * "updated".
         */
        final List<String> heard = new ArrayList<>();

        @Override
        public void onIabPurchaseOk(String sku) {
            heard.add("ok " + sku);
        }

        @Override
        public void onIabPurchaseNotOK(ResponseCode responseCode) {
            heard.add(responseCode.name());
        }

        @Override
        public void onIabPreferencesUpdated() {
            heard.add("updated");
        }
    }

    private ScreenActivity screen;
    private SharedPreferences prefs;

    @After
    public void emptyStore() {
        // The lists are static, so stock left here would leak into the next test.
        BillingClient.products.clear();
        BillingClient.purchases.clear();
    }

    private IabManager openScreen() {
        // setup() takes the activity through create, start and resume before the manager is built
        // on it.
        screen = Robolectric.buildActivity(ScreenActivity.class).setup().get();
        prefs = screen.getSharedPreferences(screen.getPackageName(), Context.MODE_PRIVATE);
        IabManager manager = new IabManager(screen, new LiteBillingData());
        // The preferences are set right after construction; the tests see no callbacks until
        // idle(), so they are in place before any price is cached.
        manager.setSharedPreferences(prefs);
        return manager;
    }

    private static void idle() {
        // Runs the queued main-looper tasks, which is where the connection and query callbacks
        // arrive.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void stockProduct() throws Exception {
        // The test expects price and original_price to be cached under "remove_ads" and
        // "remove_ads_original".
        BillingClient.products.add(new SkuDetails(
                "{\"productId\":\"remove_ads\",\"price\":\"$1.99\",\"original_price\":\"$2.99\"}"));
    }

    /** A purchase of remove_ads in the given JSON state, truly signed, but by a key that is not the app's. */
    private static Purchase signedPurchase(int jsonState) throws Exception {
        // A new 1024-bit key is made on each call, so the signature checks out against its own key
        // but never against the app's.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair pair = generator.generateKeyPair();
        // The tests pass 0, which brings no message to the listener, and 4, which is reported as
        // PENDING.
        String json = "{\"productId\":\"remove_ads\",\"purchaseToken\":\"tok\",\"purchaseState\":" + jsonState
                + ",\"acknowledged\":false}";
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(pair.getPrivate());
        signer.update(json.getBytes());
        // The signature is SHA1withRSA over the JSON bytes, Base64 without line breaks.
        return new Purchase(json, Base64.encodeToString(signer.sign(), Base64.NO_WRAP));
    }

    @Test
    public void startConnectsCachesThePriceAndTellsTheScreen() throws Exception {
        stockProduct();
        IabManager manager = openScreen();
        // Nothing is heard before the looper runs, because the connection answers asynchronously.
        assertTrue(screen.heard.isEmpty());

        idle();

        assertTrue(manager.billingClient.isReady());
        assertEquals("$1.99", prefs.getString("remove_ads", null));
        assertEquals("$2.99", prefs.getString("remove_ads_original", null));
        // Two "updated" messages here against one with an empty store: the extra one comes with
        // caching the prices.
        assertEquals(2, Collections.frequency(screen.heard, "updated"));
        assertFalse(manager.checkPurchaseState());
    }

    @Test
    public void startWithAnEmptyStoreCachesNothing() {
        IabManager manager = openScreen();
        idle();

        assertEquals(Collections.singletonList("updated"), screen.heard);
        assertTrue(prefs.getAll().isEmpty());
        // With no purchases in the store, the manager's list stays null rather than empty.
        assertNull(manager.purchases);
    }

    @Test
    public void wallpaperStartWithAHeldPurchaseStaysUnpaid() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences wallpaperPrefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        ScreenActivity listener = new ScreenActivity();
        // A purchase is already held in the store before the manager connects.
        BillingClient.purchases.add(signedPurchase(0));

        // This constructor takes a plain Context, a separate listener and the preferences
        // directly, with no Activity.
        IabManager manager = new IabManager(context, listener, new LiteBillingData(), wallpaperPrefs);
        idle();

        assertEquals(Collections.singletonList("updated"), listener.heard);
        assertFalse(manager.checkPurchaseState());
        assertFalse(manager.getPurchaseState("remove_ads"));
        // The held purchase fails the signature check, and no token is written for it.
        assertFalse(wallpaperPrefs.contains("token_remove_ads"));
    }

    @Test
    public void purchasesFromTheFlowStayUnpaidAndPendingIsReported() throws Exception {
        IabManager manager = openScreen();
        idle();
        screen.heard.clear();

        // Feeds a state-0 purchase straight into the purchase callback, as the store would after a
        // flow.
        manager.onPurchasesUpdated(new BillingResult(BillingClient.BillingResponseCode.OK),
                Collections.singletonList(signedPurchase(0)));
        idle();
        assertTrue(screen.heard.isEmpty());
        assertFalse(manager.checkPurchaseState());

        manager.onPurchasesUpdated(new BillingResult(BillingClient.BillingResponseCode.OK),
                Collections.singletonList(signedPurchase(4)));
        // Only the state-4 purchase reaches the listener, as PENDING.
        assertEquals(Collections.singletonList("PENDING"), screen.heard);
    }

    @Test
    public void aRecordedPurchaseDoesNotCountAsTheRecordCannotBeRead() throws Exception {
        IabManager manager = openScreen();
        idle();

        // The token is stored in plain text under "token_" plus the sku, yet getPurchaseState
        // still answers false afterwards.
        manager.recordPurchase(signedPurchase(0));

        assertEquals("tok", prefs.getString("token_remove_ads", null));
        assertFalse(manager.getPurchaseState("remove_ads"));
        assertFalse(manager.checkPurchaseState());
    }

    @Test
    public void purchaseBeforeTheStoreIsReadyReportsAndConnectsAgain() {
        IabManager manager = openScreen();

        manager.purchaseItem("remove_ads");

        // Before the connection answers, the failure is reported at once, without waiting for the
        // looper.
        assertEquals(Collections.singletonList("BILLING_SERVICE_NOT_READY"), screen.heard);
        idle();
        // Two connections answered, each followed by a purchase query.
        assertEquals(3, screen.heard.size());
        assertTrue(manager.billingClient.isReady());
    }

    @Test
    public void purchaseOfAProductTheStoreDoesNotKnowReportsNotReady() {
        IabManager manager = openScreen();
        idle();
        screen.heard.clear();

        // The store has no such product, so the same not-ready code comes back, with no flow
        // started.
        manager.purchaseItem("remove_ads");

        assertEquals(Collections.singletonList("BILLING_SERVICE_NOT_READY"), screen.heard);
    }

    @Test
    public void purchaseFlowEndsUnpaidThroughOnPurchasesUpdated() throws Exception {
        stockProduct();
        IabManager manager = openScreen();
        idle();
        screen.heard.clear();

        manager.purchaseItem("remove_ads");
        // The flow answers asynchronously, so the listener hears nothing until the looper runs.
        assertTrue(screen.heard.isEmpty());
        idle();

        // The store's flow ends with GENERAL_ERROR, and nothing is marked paid.
        assertEquals(Collections.singletonList("GENERAL_ERROR"), screen.heard);
        assertFalse(manager.checkPurchaseState());
    }

    @Test
    public void storeCodesAreMappedForTheListener() {
        IabManager manager = openScreen();
        // Expected mapping: USER_CANCELED stays USER_CANCELED, ITEM_ALREADY_OWNED becomes PENDING,
        // ITEM_UNAVAILABLE becomes GENERAL_ERROR; a null purchase list is accepted.
        int[] codes = {BillingClient.BillingResponseCode.USER_CANCELED,
                BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED,
                BillingClient.BillingResponseCode.ITEM_UNAVAILABLE};

        for (int code : codes) {
            manager.onPurchasesUpdated(new BillingResult(code), null);
        }

        assertEquals(Arrays.asList("USER_CANCELED", "PENDING", "GENERAL_ERROR"), screen.heard);
    }

    @Test
    public void requeryAsksAgainOnlyWhenConnected() throws Exception {
        stockProduct();
        IabManager manager = openScreen();
        idle();
        screen.heard.clear();

        manager.requeryPurchases();
        // While connected, the requery reports "updated" without waiting for the looper.
        assertEquals(Collections.singletonList("updated"), screen.heard);

        manager.dispose();
        assertNull(manager.billingClient);
        // After dispose, billingClient is null: the requery adds nothing, and the purchase reports
        // not ready.
        manager.requeryPurchases();
        manager.purchaseItem("remove_ads");
        idle();
        assertEquals(Arrays.asList("updated", "BILLING_SERVICE_NOT_READY"), screen.heard);
    }

    @Test
    public void disposeEndsTheConnection() {
        IabManager manager = openScreen();
        idle();
        BillingClient client = manager.billingClient;

        manager.dispose();

        // The client held from before dispose is no longer ready, so the connection was ended, not
        // just dropped.
        assertFalse(client.isReady());
        assertNull(manager.billingClient);
    }
}
