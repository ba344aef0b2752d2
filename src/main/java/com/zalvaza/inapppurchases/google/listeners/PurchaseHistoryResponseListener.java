/*
 * One instance is shared by the purchase history queries of one request. Each answer stores a
 * Purchase per product in InAppPurchases and counts one response. When the count set by
 * waitForResponses reaches zero, report sends QueryPurchasesSucceeded, or QueryPurchasesFailed
 * with the first failed code's text. Purchases from the answers that succeeded are kept either
 * way.
 */
package com.zalvaza.inapppurchases.google.listeners;

import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.zalvaza.inapppurchases.google.InAppPurchases;
import com.zalvaza.inapppurchases.google.data.Purchase;

import java.util.List;

/**
 * Collects the purchase history of one or more queries, reports to Unity once all of them answered
 */
public final class PurchaseHistoryResponseListener extends ResponseCountingListener implements com.android.billingclient.api.PurchaseHistoryResponseListener
{
    private final InAppPurchases inAppPurchases;

    public PurchaseHistoryResponseListener(InAppPurchases inAppPurchases)
    {
        this.inAppPurchases = inAppPurchases;
    }

    @Override
    public synchronized void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> purchaseHistoryRecords)
    {
        final int billingResponseCode = billingResult.getResponseCode();

        Log.i(InAppPurchases.TAG, "PurchaseHistoryResponseListener::onPurchaseHistoryResponse billingResponseCode: " + InAppPurchases.getBillingResponse(billingResponseCode));

        // A failed answer, or OK with a null list, stores nothing but is still counted below.
        if (billingResponseCode == BillingClient.BillingResponseCode.OK && purchaseHistoryRecords != null)
        {
            for (PurchaseHistoryRecord record : purchaseHistoryRecords)
            {
                // A record listing several products becomes one Purchase per product, all sharing
                // the record's token; a record for gems and coins stores two purchases.
                for (String productId : record.getProducts())
                {
                    inAppPurchases.putPurchase(new Purchase(record, productId));
                }
            }
        }

        // Every answer is counted, whatever its code, so report fires exactly when the last
        // expected answer arrives.
        countResponse(billingResponseCode);
    }

    @Override
    protected void report(String failureMessage)
    {
        if (failureMessage == null)
        {
            inAppPurchases.getUnityProxyListener().QueryPurchasesSucceeded();
        }
        else
        {
            inAppPurchases.getUnityProxyListener().QueryPurchasesFailed(failureMessage);
        }
    }
}
