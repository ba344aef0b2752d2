/*
 * Robolectric tests for the billing wrapper InAppPurchases and its response listeners, whose
 * outcomes reach a UnityProxyListener recorded as strings in calls. Setup launches MainActivity,
 * takes the instance from getInstance, attaches the recorder, initializes it and drains the main
 * looper; teardown destroys the instance after each test. Tests either go through the wrapper,
 * where the billing service answers BILLING_UNAVAILABLE under Robolectric, or feed built
 * BillingResults straight into a listener callback to reach each response path, clearing the
 * initialize report first.
 */
package com.zalvaza.inapppurchases.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.belnerel.fight.GameScriptListener;
import com.calvolia.MainActivity;
import com.zalvaza.inapppurchases.google.data.Purchase;
import com.zalvaza.inapppurchases.google.listeners.AcknowledgeListener;
import com.zalvaza.inapppurchases.google.listeners.ConsumeListener;
import com.zalvaza.inapppurchases.google.listeners.FetchTokenAndConsumePurchaseHistoryListener;
import com.zalvaza.inapppurchases.google.listeners.ProductDetailsResponseListener;
import com.zalvaza.inapppurchases.google.listeners.PurchaseHistoryResponseListener;
import com.zalvaza.inapppurchases.google.listeners.PurchasesUpdatedListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InAppPurchasesTest {

    private final List<String> calls = new ArrayList<>();
    private InAppPurchases inAppPurchases;

    @Before
    public void initialize() {
        Robolectric.buildActivity(MainActivity.class).setup();
        inAppPurchases = InAppPurchases.getInstance();
        inAppPurchases.setUnityProxyListener(GameScriptListener.of(UnityProxyListener.class, calls::add));
        inAppPurchases.initialize();
        // Idling lets main-looper work from initialize run, so its report, InitializeFailed, is
        // already in calls when a test starts.
        idle();
    }

    @After
    public void destroy() {
        inAppPurchases.destroy();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).build();
    }

    /**
     * The JSON carries one product id and token. The constructor parses it and declares
     * JSONException, hence throws Exception.
     */
    private static PurchaseHistoryRecord record(String productId, String token) throws Exception {
        return new PurchaseHistoryRecord("{\"productIds\":[\"" + productId + "\"],\"purchaseToken\":\"" + token + "\"}", "signature");
    }

    @Test
    public void requestsReportBillingServiceAnswerToListener() {
        inAppPurchases.queryInventory(new String[] {"gem"}, new String[] {"vip"});
        idle();
        // An empty token fails without any idle, reported with the text Token is empty.
        inAppPurchases.acknowledge("gem", "");

        assertEquals(Arrays.asList("InitializeFailed(BILLING_UNAVAILABLE)", "QueryInventoryFailed(BILLING_UNAVAILABLE)",
                "AcknowledgeFailed(gem, Token is empty)"), calls);
    }

    @Test
    public void billingResponseNames() {
        assertEquals("ITEM_ALREADY_OWNED", InAppPurchases.getBillingResponse(BillingResponseCode.ITEM_ALREADY_OWNED));
        // A code with no known name comes back as UNKNOWN with the number in parentheses.
        assertEquals("UNKNOWN(99)", InAppPurchases.getBillingResponse(99));
    }

    @Test
    public void productDetailsWaitForAllResponsesAndAFailureWins() {
        calls.clear();
        ProductDetailsResponseListener listener = new ProductDetailsResponseListener(inAppPurchases);
        // Two responses are expected, so the failure from the first is held and calls stays empty.
        // After the second, OK response, a single failure is reported, because a failure outweighs
        // the successes.
        listener.waitForResponses(2);
        listener.onProductDetailsResponse(result(BillingResponseCode.ITEM_UNAVAILABLE), Collections.emptyList());
        assertEquals(new ArrayList<String>(), calls);
        listener.onProductDetailsResponse(result(BillingResponseCode.OK), Collections.emptyList());

        // Waiting for zero responses reports success at once, as nothing is pending.
        new ProductDetailsResponseListener(inAppPurchases).waitForResponses(0);

        assertEquals(Arrays.asList("QueryInventoryFailed(ITEM_UNAVAILABLE)", "QueryInventorySucceeded()"), calls);
    }

    @Test
    public void purchaseHistoryIsStoredOnceAllResponsesAreIn() throws Exception {
        calls.clear();
        PurchaseHistoryResponseListener listener = new PurchaseHistoryResponseListener(inAppPurchases);
        listener.waitForResponses(2);
        listener.onPurchaseHistoryResponse(result(BillingResponseCode.OK), Arrays.asList(record("gem", "token-1")));
        assertEquals(new ArrayList<String>(), calls);
        // A null list still counts as a response. Only then does the single success appear, with
        // gem and token-1 kept from the first response.
        listener.onPurchaseHistoryResponse(result(BillingResponseCode.OK), null);

        assertEquals(Arrays.asList("QueryPurchasesSucceeded()"), calls);
        Purchase purchase = inAppPurchases.getPurchases().get(0);
        assertEquals("gem token-1", purchase.productId + " " + purchase.purchaseToken);
    }

    @Test
    public void purchaseUpdateReportsPurchaseOrFailureAndClearsProductInProgress() throws Exception {
        calls.clear();
        PurchasesUpdatedListener listener = new PurchasesUpdatedListener(inAppPurchases);
        // Each update clears the product in progress, on success and failure alike. In the
        // reports, 0 and 1 are the codes of OK and USER_CANCELED. On a failure with a null list,
        // the report names the product set here, vip, and a null token.
        inAppPurchases.setCurrentlyProcessedProduct("gem");
        listener.onPurchasesUpdated(result(BillingResponseCode.OK), Arrays.asList(new com.android.billingclient.api.Purchase(
                "{\"productIds\":[\"gem\"],\"purchaseToken\":\"token-2\"}", "signature")));
        assertNull(inAppPurchases.getCurrentlyProcessedProduct());
        inAppPurchases.setCurrentlyProcessedProduct("vip");
        listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null);

        assertNull(inAppPurchases.getCurrentlyProcessedProduct());
        assertEquals(Arrays.asList("PurchaseUpdated(Purchase gem token-2 0 OK)",
                "PurchaseUpdated(Purchase vip null 1 USER_CANCELED)"), calls);
        // The successful purchase is kept in getPurchases with its token.
        assertEquals("token-2", inAppPurchases.getPurchases().get(0).purchaseToken);
    }

    @Test
    public void fetchTokenConsumesFoundTokenOrReportsNone() throws Exception {
        calls.clear();
        // A history without gem reports that no purchase was found, and an ERROR result reports
        // its name. Both reports appear before the third listener's report.
        new FetchTokenAndConsumePurchaseHistoryListener(inAppPurchases, "gem")
                .onPurchaseHistoryResponse(result(BillingResponseCode.OK), Arrays.asList(record("vip", "token-3")));
        new FetchTokenAndConsumePurchaseHistoryListener(inAppPurchases, "gem")
                .onPurchaseHistoryResponse(result(BillingResponseCode.ERROR), null);
        // A found token goes on to consume, which the billing service here answers as unavailable
        new FetchTokenAndConsumePurchaseHistoryListener(inAppPurchases, "gem")
                .onPurchaseHistoryResponse(result(BillingResponseCode.OK), Arrays.asList(record("gem", "token-4")));
        // Idling lets the consume started for token-4 report, so it lands last.
        idle();

        assertEquals(Arrays.asList("ConsumeFailed(gem, No purchase found for productId gem)", "ConsumeFailed(gem, ERROR)",
                "ConsumeFailed(gem, BILLING_UNAVAILABLE)"), calls);
    }

    @Test
    public void consumeAndAcknowledgeReportOutcome() {
        calls.clear();
        // Called directly, each callback maps to one report: OK to a success, any other code to a
        // failure with its name.
        new ConsumeListener(inAppPurchases, "gem").onConsumeResponse(result(BillingResponseCode.OK), "token-5");
        new ConsumeListener(inAppPurchases, "gem").onConsumeResponse(result(BillingResponseCode.ITEM_NOT_OWNED), "token-5");
        new AcknowledgeListener(inAppPurchases, "vip", "token-6").onAcknowledgePurchaseResponse(result(BillingResponseCode.OK));
        new AcknowledgeListener(inAppPurchases, "vip", "token-6").onAcknowledgePurchaseResponse(result(BillingResponseCode.ERROR));

        assertEquals(Arrays.asList("ConsumeSucceeded(gem)", "ConsumeFailed(gem, ITEM_NOT_OWNED)",
                "AcknowledgeSucceeded(vip)", "AcknowledgeFailed(vip, ERROR)"), calls);
    }
}
