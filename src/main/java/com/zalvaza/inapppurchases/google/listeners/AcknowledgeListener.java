/*
 * Turns billing's answer to one acknowledge request into a single Unity callback:
 * AcknowledgeSucceeded for OK, and AcknowledgeFailed with the readable response text otherwise.
 * The product id and token are captured at construction because the answer carries only a
 * BillingResult. The token is used only in the log line.
 */
package com.zalvaza.inapppurchases.google.listeners;

import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.zalvaza.inapppurchases.google.InAppPurchases;

/**
 * Reports the outcome of acknowledging a purchase of productId to Unity
 */
public final class AcknowledgeListener implements AcknowledgePurchaseResponseListener
{
    private final InAppPurchases inAppPurchases;
    private final String productId;
    private final String purchaseToken;

    public AcknowledgeListener(InAppPurchases inAppPurchases, String productId, String purchaseToken)
    {
        this.inAppPurchases = inAppPurchases;
        this.productId = productId;
        this.purchaseToken = purchaseToken;
    }

    @Override
    public void onAcknowledgePurchaseResponse(BillingResult billingResult)
    {
        final int billingResponseCode = billingResult.getResponseCode();

        Log.i(InAppPurchases.TAG, "AcknowledgeListener::onAcknowledgePurchaseResponse productId: " + productId + " purchaseToken: " + purchaseToken + " billingResponseCode: " + InAppPurchases.getBillingResponse(billingResponseCode));

        // Only OK counts as success. Every other code, whatever its kind, goes to
        // AcknowledgeFailed, and nothing here retries.
        if (billingResponseCode == BillingClient.BillingResponseCode.OK)
        {
            inAppPurchases.getUnityProxyListener().AcknowledgeSucceeded(productId);
        }
        else
        {
            inAppPurchases.getUnityProxyListener().AcknowledgeFailed(productId, InAppPurchases.getBillingResponse(billingResponseCode));
        }
    }
}
