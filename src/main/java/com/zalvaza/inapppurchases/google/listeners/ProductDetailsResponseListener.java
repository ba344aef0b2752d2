/*
 * One instance is shared by the product detail queries of one inventory request. Each answer
 * stores its products in InAppPurchases and counts one response. The base class calls report once
 * the count set by waitForResponses reaches zero. Unity then gets QueryInventorySucceeded, or
 * QueryInventoryFailed with the first failed code's text, while products from the queries that
 * succeeded stay stored.
 */
package com.zalvaza.inapppurchases.google.listeners;

import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.zalvaza.inapppurchases.google.InAppPurchases;
import com.zalvaza.inapppurchases.google.data.Product;

import java.util.List;

/**
 * Collects the product details of one or more queries, reports to Unity once all of them answered
 */
public final class ProductDetailsResponseListener extends ResponseCountingListener implements com.android.billingclient.api.ProductDetailsResponseListener
{
    private final InAppPurchases inAppPurchases;

    public ProductDetailsResponseListener(InAppPurchases inAppPurchases)
    {
        this.inAppPurchases = inAppPurchases;
    }

    /**
     * Synchronized on the listener, as countResponse is, so answers arriving on different threads
     * store products and count one at a time.
     */
    @Override
    public synchronized void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList)
    {
        final int billingResponseCode = billingResult.getResponseCode();

        Log.i(InAppPurchases.TAG, "ProductDetailsResponseListener::onProductDetailsResponse billingResponseCode: " + InAppPurchases.getBillingResponse(billingResponseCode));

        if (billingResponseCode == BillingClient.BillingResponseCode.OK)
        {
            for (ProductDetails productDetails : productDetailsList)
            {
                inAppPurchases.putProduct(new Product(productDetails));
            }
        }

        // Counted for failures too. Otherwise a failed query would keep the count above zero and
        // Unity would never hear back.
        countResponse(billingResponseCode);
    }

    @Override
    protected void report(String failureMessage)
    {
        if (failureMessage == null)
        {
            inAppPurchases.getUnityProxyListener().QueryInventorySucceeded();
        }
        else
        {
            inAppPurchases.getUnityProxyListener().QueryInventoryFailed(failureMessage);
        }
    }
}
