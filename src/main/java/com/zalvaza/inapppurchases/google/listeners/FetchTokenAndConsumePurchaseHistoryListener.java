/*
 * Consumes a product whose purchase token isn't at hand. It scans billing's purchase history
 * answer for the first record that holds the product id, then passes that record's token to
 * InAppPurchases.consume. This class calls ConsumeFailed only when the history query fails or no
 * record matches.
 */
package com.zalvaza.inapppurchases.google.listeners;

import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.zalvaza.inapppurchases.google.InAppPurchases;

import java.util.List;

/**
 * Finds the purchase token of a product in the one-time purchase history and consumes it
 */
public final class FetchTokenAndConsumePurchaseHistoryListener implements com.android.billingclient.api.PurchaseHistoryResponseListener
{
    private final InAppPurchases inAppPurchases;
    private final String productId;

    public FetchTokenAndConsumePurchaseHistoryListener(InAppPurchases inAppPurchases, String productId)
    {
        this.inAppPurchases = inAppPurchases;
        this.productId = productId;
    }

    @Override
    public void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> purchaseHistoryRecords)
    {
        final int billingResponseCode = billingResult.getResponseCode();

        Log.i(InAppPurchases.TAG, "FetchTokenAndConsumePurchaseHistoryListener::onPurchaseHistoryResponse productId: " + productId + " billingResponseCode: " + InAppPurchases.getBillingResponse(billingResponseCode));

        // The history query failed, so the consume never started; it is still reported as a
        // consume failure so Unity gets an answer.
        if (billingResponseCode != BillingClient.BillingResponseCode.OK)
        {
            inAppPurchases.getUnityProxyListener().ConsumeFailed(productId, InAppPurchases.getBillingResponse(billingResponseCode));

            return;
        }

        // An OK answer with a null or empty list falls through to the no-purchase failure below.
        if (purchaseHistoryRecords != null)
        {
            for (PurchaseHistoryRecord record : purchaseHistoryRecords)
            {
                // A record can list several products. Only the first record containing the id is
                // used; for example, with two records for coins_100, only the first one listed is
                // consumed.
                if (record.getProducts().contains(productId))
                {
                    inAppPurchases.consume(productId, record.getPurchaseToken());

                    return;
                }
            }
        }

        inAppPurchases.getUnityProxyListener().ConsumeFailed(productId, "No purchase found for productId " + productId);
    }
}
