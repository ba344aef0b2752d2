/*
 * Handles the result of a purchase flow. On OK, each product of each purchase becomes a Purchase
 * that is stored in InAppPurchases and sent to Unity through PurchaseUpdated. On any other code,
 * Unity gets one failed Purchase for the product in progress, carrying the code and its text. On
 * both paths the product in progress is then cleared.
 */
package com.zalvaza.inapppurchases.google.listeners;

import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.zalvaza.inapppurchases.google.InAppPurchases;
import com.zalvaza.inapppurchases.google.data.Purchase;

import java.util.List;

/**
 * Receives the outcome of purchase flows and reports each purchase to Unity
 */
public final class PurchasesUpdatedListener implements com.android.billingclient.api.PurchasesUpdatedListener
{
    private final InAppPurchases inAppPurchases;

    public PurchasesUpdatedListener(InAppPurchases inAppPurchases)
    {
        this.inAppPurchases = inAppPurchases;
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<com.android.billingclient.api.Purchase> purchases)
    {
        final int billingResponseCode = billingResult.getResponseCode();

        Log.i(InAppPurchases.TAG, "PurchasesUpdatedListener::onPurchasesUpdated billingResponseCode: " + InAppPurchases.getBillingResponse(billingResponseCode));

        if (billingResponseCode == BillingClient.BillingResponseCode.OK)
        {
            // OK with a null list reports nothing to Unity, though the product in progress is
            // still cleared below.
            if (purchases != null)
            {
                for (com.android.billingclient.api.Purchase billingPurchase : purchases)
                {
                    for (String productId : billingPurchase.getProducts())
                    {
                        // Stored before Unity is told, so anything the game does in
                        // PurchaseUpdated finds the purchase already recorded.
                        Purchase purchase = new Purchase(billingPurchase, productId);
                        inAppPurchases.putPurchase(purchase);
                        inAppPurchases.getUnityProxyListener().PurchaseUpdated(purchase);
                    }
                }
            }
        }
        else
        {
            // The failed result names no product, so the product recorded as in progress supplies
            // the id.
            inAppPurchases.getUnityProxyListener().PurchaseUpdated(new Purchase(inAppPurchases.getCurrentlyProcessedProduct(), billingResponseCode, InAppPurchases.getBillingResponse(billingResponseCode)));
        }

        // Cleared after both paths, so the next purchase flow starts with no product in progress.
        inAppPurchases.setCurrentlyProcessedProduct(null);
    }
}
