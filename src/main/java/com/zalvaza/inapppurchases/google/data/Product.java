package com.zalvaza.inapppurchases.google.data;

import com.android.billingclient.api.ProductDetails;

/**
 * A product of the inventory, as the game reads it
 */
public final class Product
{
    public final String productId;
    public final ProductDetails productDetails;

    public Product(ProductDetails productDetails)
    {
        // Throws NullPointerException when productDetails is null.
        this.productId = productDetails.getProductId();
        this.productDetails = productDetails;
    }
}
