/*
 * Turns billing's answer to one consume request into ConsumeSucceeded or ConsumeFailed, keyed by
 * the product id captured at construction. Billing hands the purchase token back in the callback,
 * so it is logged from there rather than stored.
 */
package com.zalvaza.inapppurchases.google.listeners;

import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;
import com.zalvaza.inapppurchases.google.InAppPurchases;

/**
 * Reports the outcome of consuming a purchase of productId to Unity
 */
public final class ConsumeListener implements ConsumeResponseListener
{
    private final InAppPurchases inAppPurchases;
    private final String productId;

    public ConsumeListener(InAppPurchases inAppPurchases, String productId)
    {
        this.inAppPurchases = inAppPurchases;
        this.productId = productId;
    }

    @Override
    public void onConsumeResponse(BillingResult billingResult, String purchaseToken)
    {
        final int billingResponseCode = billingResult.getResponseCode();

        Log.i(InAppPurchases.TAG, "ConsumeListener::onConsumeResponse productId: " + productId + " purchaseToken: " + purchaseToken + " billingResponseCode: " + InAppPurchases.getBillingResponse(billingResponseCode));

        // Only OK counts as consumed. Every other code reaches ConsumeFailed with its readable
        // text, and nothing retries here.
        if (billingResponseCode == BillingClient.BillingResponseCode.OK)
        {
            inAppPurchases.getUnityProxyListener().ConsumeSucceeded(productId);
        }
        else
        {
            inAppPurchases.getUnityProxyListener().ConsumeFailed(productId, InAppPurchases.getBillingResponse(billingResponseCode));
        }
    }
}
