package com.zalvaza.inapppurchases.google.data;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.zalvaza.inapppurchases.google.InAppPurchases;

/**
 * A purchase of one product, or the failure of a purchase, as the game reads it
 */
public final class Purchase
{
    public final String productId;
    public final String purchaseToken;
    public final int billingResponseCode;
    public final String message;

    /**
     * @param purchase  Purchase returned by billing
     * @param productId One of the product ids it holds
     */
    public Purchase(com.android.billingclient.api.Purchase purchase, String productId)
    {
        // One billing purchase can hold several products. Each becomes its own Purchase sharing
        // the token.
        this(productId, purchase.getPurchaseToken());
    }

    /**
     * @param record    Purchase history record returned by billing
     * @param productId One of the product ids it holds
     */
    public Purchase(PurchaseHistoryRecord record, String productId)
    {
        this(productId, record.getPurchaseToken());
    }

    /**
     * Failed purchase of productId
     */
    public Purchase(String productId, @BillingClient.BillingResponseCode int billingResponseCode, String message)
    {
        this.productId = productId;
        // Failures have no token. The game tells them apart by billingResponseCode.
        this.purchaseToken = null;
        this.billingResponseCode = billingResponseCode;
        this.message = message;
    }

    private Purchase(String productId, String purchaseToken)
    {
        this.productId = productId;
        this.purchaseToken = purchaseToken;
        this.billingResponseCode = BillingClient.BillingResponseCode.OK;
        // Successful purchases always carry OK and its text, so the game reads both kinds the same
        // way.
        this.message = InAppPurchases.getBillingResponse(BillingClient.BillingResponseCode.OK);
    }
}
