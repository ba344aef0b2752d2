/*
 * Each request kind has a Succeeded and a Failed method. The listener classes pass Failed the text
 * of InAppPurchases.getBillingResponse for the response code, or their own text when no purchase
 * is found.
 */
package com.zalvaza.inapppurchases.google;

import com.zalvaza.inapppurchases.google.data.Purchase;

/**
 * Interface implemented by the game's C# side, receives the results of {@link InAppPurchases} requests
 */
public interface UnityProxyListener
{
    void InitializeSucceeded();

    void InitializeFailed(String message);

    void QueryInventorySucceeded();

    void QueryInventoryFailed(String message);

    void QueryPurchasesStarted();

    void QueryPurchasesSucceeded();

    void QueryPurchasesFailed(String message);

    void PurchaseUpdated(Purchase purchase);

    void ConsumeSucceeded(String productId);

    void ConsumeFailed(String productId, String message);

    void AcknowledgeSucceeded(String productId);

    void AcknowledgeFailed(String productId, String message);
}
