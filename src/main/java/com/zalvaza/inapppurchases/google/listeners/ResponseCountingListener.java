package com.zalvaza.inapppurchases.google.listeners;

import com.android.billingclient.api.BillingClient;
import com.zalvaza.inapppurchases.google.InAppPurchases;

/**
 * Base of the listeners shared by several queries: counts their responses and reports to Unity once all of them answered
 */
public abstract class ResponseCountingListener
{
    private int pendingResponses;
    /**
     * Message of the first failed response, null while all succeeded
     */
    private String failureMessage;

    /**
     * @param responses Number of queries answered to this listener, with 0 the result is reported at once
     */
    public synchronized void waitForResponses(int responses)
    {
        // Replaces the count. With 0 no query will answer, so the report goes out here.
        pendingResponses = responses;

        if (pendingResponses == 0)
        {
            report(failureMessage);
        }
    }

    /**
     * Counts one response, the first failed one gives the reported message
     */
    protected synchronized void countResponse(@BillingClient.BillingResponseCode int billingResponseCode)
    {
        // Only the first failure is kept. Later failures leave the message alone.
        if (billingResponseCode != BillingClient.BillingResponseCode.OK && failureMessage == null)
        {
            failureMessage = InAppPurchases.getBillingResponse(billingResponseCode);
        }

        // Example: waitForResponses(2), then an OK and an ERROR response, gives one report with
        // the ERROR text.
        if (--pendingResponses == 0)
        {
            report(failureMessage);
        }
    }

    /**
     * @param failureMessage Message of the first failed response, null when all succeeded
     */
    protected abstract void report(String failureMessage);
}
