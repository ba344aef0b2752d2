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
public final class PurchaseHistoryResponseListener implements com.android.billingclient.api.PurchaseHistoryResponseListener
{
    private final InAppPurchases inAppPurchases;
    private int pendingResponses;
    /**
     * Message of the first failed response, null while all succeeded
     */
    private String failureMessage;

    public PurchaseHistoryResponseListener(InAppPurchases inAppPurchases)
    {
        this.inAppPurchases = inAppPurchases;
    }

    /**
     * @param responses Number of queries answered to this listener, with 0 the result is reported at once
     */
    public synchronized void waitForResponses(int responses)
    {
        pendingResponses = responses;

        if (pendingResponses == 0)
        {
            report();
        }
    }

    @Override
    public synchronized void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> purchaseHistoryRecords)
    {
        final int billingResponseCode = billingResult.getResponseCode();

        Log.i(InAppPurchases.TAG, "PurchaseHistoryResponseListener::onPurchaseHistoryResponse billingResponseCode: " + InAppPurchases.getBillingResponse(billingResponseCode));

        if (billingResponseCode == BillingClient.BillingResponseCode.OK)
        {
            if (purchaseHistoryRecords != null)
            {
                for (PurchaseHistoryRecord record : purchaseHistoryRecords)
                {
                    for (String productId : record.getProducts())
                    {
                        inAppPurchases.putPurchase(new Purchase(record, productId));
                    }
                }
            }
        }
        else if (failureMessage == null)
        {
            failureMessage = InAppPurchases.getBillingResponse(billingResponseCode);
        }

        if (--pendingResponses == 0)
        {
            report();
        }
    }

    private void report()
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
