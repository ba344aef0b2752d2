/*
 * Wraps one Google Play BillingClient behind a lazily created singleton and turns Unity-facing
 * calls into billing requests whose outcomes go back through a UnityProxyListener. Each request is
 * a BillingRunnable passed to executeBillingRequest. It runs at once on a ready client; otherwise
 * startBillingServiceConnection runs it, with any requests that arrive during the connect, on
 * success or calls their onRequestError on failure. Asynchronous answers go to separate listener
 * objects that are given this instance. putProduct and putPurchase fill the maps that getInventory
 * and getPurchases copy out. setUnityProxyListener and initialize must come first, since the proxy
 * and client are used without null checks.
 */
package com.zalvaza.inapppurchases.google;

import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchaseHistoryParams;
import com.zalvaza.UnityApi;
import com.zalvaza.inapppurchases.google.data.Product;
import com.zalvaza.inapppurchases.google.data.Purchase;
import com.zalvaza.inapppurchases.google.listeners.AcknowledgeListener;
import com.zalvaza.inapppurchases.google.listeners.ConsumeListener;
import com.zalvaza.inapppurchases.google.listeners.FetchTokenAndConsumePurchaseHistoryListener;
import com.zalvaza.inapppurchases.google.listeners.ProductDetailsResponseListener;
import com.zalvaza.inapppurchases.google.listeners.PurchaseHistoryResponseListener;
import com.zalvaza.inapppurchases.google.listeners.PurchasesUpdatedListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;

/**
 * Wrapper class for Google BillingClient
 */
public final class InAppPurchases
{
    public static final String TAG = "InAppPurchases";

    /**
     * Interface for {@link Runnable}s used in {@link InAppPurchases} innards, provides methods to listen for request errors
     */
    private interface BillingRunnable extends Runnable
    {
        /**
         * Called instead of run when the request cannot be made. After a failed connect, status is
         * the code's name from getBillingResponse; from purchase's catch block it is a fixed
         * message.
         */
        void onRequestError(@BillingClient.BillingResponseCode int billingResponseCode, String status);
    }

    /* Member variables */
    private static InAppPurchases instance;
    /**
     * Product details keyed by productId, so a later put with the same id replaces the entry.
     * Every access in this class synchronizes on the map itself.
     */
    private final Map<String, Product> products = new HashMap<>();
    /**
     * Purchases keyed by purchase token, so a repeated token overwrites its entry. Accessed here
     * only under the map's own lock.
     */
    private final Map<String, Purchase> purchases = new HashMap<>();
    /**
     * Requests that arrived while a connection attempt was already running. They are drained in
     * arrival order when that attempt finishes.
     */
    private final Queue<BillingRunnable> runnablesQueue = new LinkedList<>();
    /**
     * This single listener is given to every BillingClient that initialize builds.
     */
    private final PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener(this);
    private BillingClient billingClient;
    private UnityProxyListener unityProxyListener;
    /**
     * Product id of the purchase flow in progress, or null. A non-null value makes
     * isOperationInProgress return true. It is set just before a flow is launched and cleared when
     * a purchase request fails.
     */
    private String currentlyProcessedProduct;
    /**
     * True from startConnection until onBillingSetupFinished or onBillingServiceDisconnected.
     * During that span a second request is queued instead of starting another connection.
     */
    private boolean billingClientConnecting;

    /* Private constructor as class is a singleton */
    private InAppPurchases()
    {
    }

    /**
     * @return Instance of {@link InAppPurchases}, creates a new one if none is found
     */
    public static synchronized InAppPurchases getInstance()
    {
        // Created on first use. Because the method locks the class, concurrent first calls still
        // share one instance.
        if (instance == null)
        {
            instance = new InAppPurchases();
        }

        return instance;
    }

    /**
     * Initialize Google BillingClient, must be called before using any other method
     */
    public void initialize()
    {
        Log.i(TAG, "initialize");

        // A ready client is reused and success is reported at once. Otherwise a new client
        // replaces any old one and connects.
        if (billingClient != null && billingClient.isReady())
        {
            unityProxyListener.InitializeSucceeded();
        }
        else
        {
            // The client is bound to the activity UnityApi reports, and routes purchase updates to
            // purchasesUpdatedListener.
            billingClient = BillingClient.newBuilder(UnityApi.getCurrentActivity())
                    .enablePendingPurchases()
                    .setListener(purchasesUpdatedListener)
                    .build();

            // Goes straight to startBillingServiceConnection, as the client just built is not
            // ready. If a connect is already under way, this runnable is queued behind it.
            startBillingServiceConnection(new BillingRunnable()
            {
                @Override
                public void run()
                {
                    unityProxyListener.InitializeSucceeded();
                }

                @Override
                public void onRequestError(int billingResponseCode, String message)
                {
                    unityProxyListener.InitializeFailed(message);
                }
            });
        }
    }

    /**
     * Clean {@link InAppPurchases} data, no BillingClient actions must be called after & you need to call {@link #initialize()} again in order to use them
     */
    public void destroy()
    {
        Log.i(TAG, "destroy");

        // Needs a client built by initialize. Clearing the static reference makes the next
        // getInstance return a new object with empty maps and no proxy listener, so
        // setUnityProxyListener and initialize must be repeated.
        billingClient.endConnection();

        instance = null;
    }

    /**
     * Fetch a list of items to be used for this particular application
     *
     * @param oneTimeProductIds       List of one-time products to be fetched
     * @param subscriptionProductIds  List of subscription products to be fetched
     */
    public void queryInventory(final String[] oneTimeProductIds, final String[] subscriptionProductIds)
    {
        Log.i(TAG, "queryInventory");

        executeBillingRequest(new BillingRunnable()
        {
            @Override
            public void run()
            {
                // Each one-time id becomes an INAPP product entry for the details query.
                List<QueryProductDetailsParams.Product> oneTimeProductList = new ArrayList<>();

                for (String productId : oneTimeProductIds)
                {
                    oneTimeProductList.add(QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(productId)
                            .setProductType(BillingClient.ProductType.INAPP)
                            .build());
                }

                // Counts the queries actually sent. For example, two one-time ids and no
                // subscription ids give one INAPP query and a count of 1, while both arrays
                // non-empty give 2. With both empty the count stays 0 and no query is sent.
                int waitForResponses = 0;

                if (oneTimeProductList.size() > 0)
                {
                    waitForResponses++;
                }

                List<QueryProductDetailsParams.Product> subscriptionProductList = new ArrayList<>();

                for (String productId : subscriptionProductIds)
                {
                    subscriptionProductList.add(QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(productId)
                            .setProductType(BillingClient.ProductType.SUBS)
                            .build());
                }

                if (subscriptionProductList.size() > 0)
                {
                    waitForResponses++;
                }

                // combine listener for both queries
                ProductDetailsResponseListener productDetailsResponseListener = new ProductDetailsResponseListener(InAppPurchases.this);
                // The count is set before either query starts, so the shared listener has it
                // before any response can arrive.
                productDetailsResponseListener.waitForResponses(waitForResponses);

                if (oneTimeProductList.size() > 0)
                {
                    billingClient.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder()
                            .setProductList(oneTimeProductList)
                            .build(), productDetailsResponseListener);
                }

                if (subscriptionProductList.size() > 0)
                {
                    billingClient.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder()
                            .setProductList(subscriptionProductList)
                            .build(), productDetailsResponseListener);
                }
            }

            @Override
            public void onRequestError(@BillingClient.BillingResponseCode int billingResponseCode, String message)
            {
                // Reached only when the connection could not be made. Errors in the queries
                // themselves are delivered to productDetailsResponseListener instead.
                unityProxyListener.QueryInventoryFailed(message);
            }
        });
    }

    /**
     * Fetch all purchases
     */
    public void queryPurchases()
    {
        Log.i(TAG, "queryPurchases");

        // Started is reported before the request is attempted, so a failed connect is followed by
        // QueryPurchasesFailed.
        unityProxyListener.QueryPurchasesStarted();

        executeBillingRequest(new BillingRunnable()
        {
            @Override
            public void run()
            {
                // combine listener for both queries
                PurchaseHistoryResponseListener purchaseHistoryResponseListener = new PurchaseHistoryResponseListener(InAppPurchases.this);
                // Exactly two history queries are sent below, INAPP then SUBS, and both answer
                // into this one listener.
                purchaseHistoryResponseListener.waitForResponses(2);

                // single purchases
                billingClient.queryPurchaseHistoryAsync(QueryPurchaseHistoryParams.newBuilder()
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build(), purchaseHistoryResponseListener);

                // subscription purchases
                billingClient.queryPurchaseHistoryAsync(QueryPurchaseHistoryParams.newBuilder()
                        .setProductType(BillingClient.ProductType.SUBS)
                        .build(), purchaseHistoryResponseListener);
            }

            @Override
            public void onRequestError(@BillingClient.BillingResponseCode int billingResponseCode, String message)
            {
                unityProxyListener.QueryPurchasesFailed(message);
            }
        });
    }

    /**
     * Purchase a new item
     *
     * @param productId  Product id
     */
    public void purchase(String productId)
    {
        // Plain purchase with no replacement and no chosen offer.
        purchase(productId, null, null, null);
    }

    /**
     * Purchase a new item or upgrade / downgrade a subscription to a newer version
     *
     * @param productId        Product id
     * @param oldProductId     ONLY for subscriptions, the product you're attempting to replace
     * @param oldPurchaseToken ONLY for subscriptions, the purchase token of the orignal product
     */
    public void purchase(String productId, String oldProductId, String oldPurchaseToken)
    {
        // Subscription replacement without a chosen offer, so the first offer is used.
        purchase(productId, oldProductId, oldPurchaseToken, null);
    }

    /**
     * Chooses a subscription offer without replacing an existing purchase.
     */
    public void purchase(String productId, String offerToken)
    {
        purchase(productId, null, null, offerToken);
    }

    /**
     * Purchase a new item or upgrade / downgrade a subscription to a newer version with a specified offer
     *
     * @param productId        Product id
     * @param oldProductId     ONLY for subscriptions, the product you're attempting to replace
     * @param oldPurchaseToken ONLY for subscriptions, the purchase token of the orignal product
     * @param offerToken       ONLY for subscriptions, the offer token if you want to specify the offer
     */
    public void purchase(final String productId, final String oldProductId, final String oldPurchaseToken, final String offerToken)
    {
        Log.i(TAG, "purchase productId: " + productId + " oldProductId: " + oldProductId + " oldPurchaseToken: " + oldPurchaseToken + " offerToken: " + offerToken);

        executeBillingRequest(new BillingRunnable()
        {
            @Override
            public void run()
            {
                ProductDetails productDetails = null;

                try
                {
                    synchronized (products)
                    {
                        // An unknown productId makes get return null and this line throw, leaving
                        // productDetails null. The catch then reports ITEM_UNAVAILABLE.
                        productDetails = products.get(productId).productDetails;
                    }

                    // Build the parameters using the item Product Details
                    BillingFlowParams.ProductDetailsParams.Builder productDetailsParamsBuilder = BillingFlowParams.ProductDetailsParams.newBuilder();
                    productDetailsParamsBuilder.setProductDetails(productDetails);

                    // Only subscriptions take an offer token. One-time products are launched with
                    // their details alone.
                    if (productDetails.getProductType().equals(BillingClient.ProductType.SUBS))
                    {
                        // A non-empty offerToken is used as given; otherwise the first offer Play
                        // returned is taken. A subscription with no offers throws into the catch,
                        // which reports ERROR because productDetails is already set.
                        if (offerToken != null && !offerToken.isEmpty())
                        {
                            productDetailsParamsBuilder.setOfferToken(offerToken);
                        }
                        else
                        {
                            // if not set, assume first available offer
                            productDetailsParamsBuilder.setOfferToken(productDetails.getSubscriptionOfferDetails().get(0).getOfferToken());
                        }
                    }

                    // Start the purchase flow
                    BillingFlowParams.Builder billingFlowParams = BillingFlowParams.newBuilder()
                            .setProductDetailsParamsList(Collections.singletonList(productDetailsParamsBuilder.build()));

                    // Replacement parameters are added only when both oldProductId and
                    // oldPurchaseToken are non-empty, and only the token is passed on.
                    if (oldProductId != null && !oldProductId.isEmpty())
                    {
                        if (oldPurchaseToken != null && !oldPurchaseToken.isEmpty())
                        {
                            BillingFlowParams.SubscriptionUpdateParams.Builder subscriptionUpdateParams = BillingFlowParams.SubscriptionUpdateParams.newBuilder();
                            subscriptionUpdateParams.setOldPurchaseToken(oldPurchaseToken);
                            billingFlowParams.setSubscriptionUpdateParams(subscriptionUpdateParams.build());
                        }
                    }

                    // Set before launching so isOperationInProgress reports true while the flow is
                    // open. If launchBillingFlow throws, onRequestError clears it again.
                    currentlyProcessedProduct = productId;

                    billingClient.launchBillingFlow(UnityApi.getCurrentActivity(), billingFlowParams.build());
                }
                catch (Exception e)
                {
                    // productDetails tells the two failures apart. Null means the lookup failed;
                    // anything else means building or launching the flow threw.
                    if (productDetails == null)
                    {
                        Log.e(TAG, String.format("No ProductDetails found for productId %s, possible misconfiguration in Google Play Console", productId), e);
                        onRequestError(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE, "Couldn't find any configured products matching given productId");
                    }
                    else
                    {
                        Log.e(TAG, String.format("Exception caught while launching purchase flow for productId %s, aborting.", productId), e);
                        onRequestError(BillingClient.BillingResponseCode.ERROR, "Exception caught while launching purchase flow, please refer to native logs for more information.");
                    }
                }
            }

            @Override
            public void onRequestError(@BillingClient.BillingResponseCode int billingResponseCode, String message)
            {
                currentlyProcessedProduct = null;

                // A failure is reported as a purchase update carrying the product id, response
                // code and message, not through a separate failure callback.
                unityProxyListener.PurchaseUpdated(new Purchase(productId, billingResponseCode, message));
            }
        });
    }

    /**
     * Mark purchase of productId as consumed
     *
     * @param productId     Product id
     * @param purchaseToken Token that identifies the purchase to be removed
     */
    public void consume(final String productId, final String purchaseToken)
    {
        Log.i(TAG, "consume productId: " + productId + " purchaseToken: " + purchaseToken);

        // A null or empty token sends the request through fetchTokenAndConsume, which first looks
        // in the one-time purchase history.
        if (purchaseToken == null || purchaseToken.isEmpty())
        {
            fetchTokenAndConsume(productId);
        }
        else
        {
            executeBillingRequest(new BillingRunnable()
            {
                @Override
                public void run()
                {
                    ConsumeParams consumeParams = ConsumeParams.newBuilder()
                            .setPurchaseToken(purchaseToken)
                            .build();

                    // The listener receives productId so the result can be reported for that
                    // product.
                    billingClient.consumeAsync(consumeParams, new ConsumeListener(InAppPurchases.this, productId));
                }

                @Override
                public void onRequestError(@BillingClient.BillingResponseCode int billingResponseCode, String message)
                {
                    // Reached only when the connection could not be made.
                    unityProxyListener.ConsumeFailed(productId, message);
                }
            });
        }
    }

    /**
     * Queries the one-time purchase history to find the purchase token of productId and consume it
     *
     * @param productId Product id
     */
    public void fetchTokenAndConsume(final String productId)
    {
        Log.i(TAG, "fetchTokenAndConsume productId: " + productId);

        executeBillingRequest(new BillingRunnable()
        {
            @Override
            public void run()
            {
                // Only the one-time (INAPP) history is queried. The listener receives the
                // productId to look for.
                billingClient.queryPurchaseHistoryAsync(QueryPurchaseHistoryParams.newBuilder()
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build(), new FetchTokenAndConsumePurchaseHistoryListener(InAppPurchases.this, productId));
            }

            @Override
            public void onRequestError(@BillingClient.BillingResponseCode int billingResponseCode, String message)
            {
                unityProxyListener.ConsumeFailed(productId, message);
            }
        });
    }

    /**
     * Mark purchase of productId as acknowledged
     *
     * @param productId     Product id
     * @param purchaseToken Token that identifies the purchase to be acknowledged
     */
    public void acknowledge(final String productId, final String purchaseToken)
    {
        Log.i(TAG, "acknowledge productId: " + productId + " purchaseToken: " + purchaseToken);

        // Without a token nothing is sent to Play. AcknowledgeFailed fires at once with "Token is
        // empty", even if the client is not connected.
        if (purchaseToken != null && !purchaseToken.isEmpty())
        {
            executeBillingRequest(new BillingRunnable()
            {
                @Override
                public void run()
                {
                    AcknowledgePurchaseParams acknowledgePurchaseParams =
                            AcknowledgePurchaseParams.newBuilder()
                                    .setPurchaseToken(purchaseToken)
                                    .build();

                    // The listener gets both productId and token for reporting the outcome.
                    billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgeListener(InAppPurchases.this, productId, purchaseToken));
                }

                @Override
                public void onRequestError(@BillingClient.BillingResponseCode int billingResponseCode, String message)
                {
                    unityProxyListener.AcknowledgeFailed(productId, message);
                }
            });
        }
        else
        {
            unityProxyListener.AcknowledgeFailed(productId, "Token is empty");
        }
    }

    /**
     * Getters & setters
     */
    public List<Product> getInventory()
    {
        synchronized (products)
        {
            // Copied under the lock, so the caller holds a snapshot that later puts do not change.
            return new ArrayList<>(products.values());
        }
    }

    public List<Purchase> getPurchases()
    {
        synchronized (purchases)
        {
            // Same snapshot copy as getInventory, under the purchases lock.
            return new ArrayList<>(purchases.values());
        }
    }

    public boolean isOperationInProgress()
    {
        Log.i(TAG, "isOperationInProgress");

        // True while a purchase flow is tracked or while the client is not ready, such as during a
        // reconnect. It reads billingClient, so it needs initialize first.
        return currentlyProcessedProduct != null || !billingClient.isReady();
    }

    public void putProduct(Product item)
    {
        synchronized (products)
        {
            // Keyed by productId, replacing any earlier details for that id.
            products.put(item.productId, item);
        }
    }

    public void putPurchase(Purchase purchase)
    {
        synchronized (purchases)
        {
            // Keyed by purchaseToken, so the same token stored twice keeps one entry.
            purchases.put(purchase.purchaseToken, purchase);
        }
    }

    public String getCurrentlyProcessedProduct()
    {
        return currentlyProcessedProduct;
    }

    /**
     * Lets other code set or clear the tracked product. Passing null ends the in-progress state
     * reported by isOperationInProgress, if the client is ready.
     */
    public void setCurrentlyProcessedProduct(String productId)
    {
        currentlyProcessedProduct = productId;
    }

    public UnityProxyListener getUnityProxyListener()
    {
        return unityProxyListener;
    }

    public void setUnityProxyListener(UnityProxyListener unityProxyListener)
    {
        this.unityProxyListener = unityProxyListener;
    }

    /**
     * @param billingResponseCode  BillingResponse defined in {@link BillingClient.BillingResponseCode}
     *
     * @return String representing the BillingResponse value in string format
     */
    public static String getBillingResponse(@BillingClient.BillingResponseCode int billingResponseCode)
    {
        // Turns a response code into its constant name for logs and error messages.
        switch (billingResponseCode)
        {
            case BillingClient.BillingResponseCode.SERVICE_TIMEOUT:
                return "SERVICE_TIMEOUT";
            case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
                return "FEATURE_NOT_SUPPORTED";
            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                return "SERVICE_DISCONNECTED";
            case BillingClient.BillingResponseCode.OK:
                return "OK";
            case BillingClient.BillingResponseCode.USER_CANCELED:
                return "USER_CANCELED";
            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                return "SERVICE_UNAVAILABLE";
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                return "BILLING_UNAVAILABLE";
            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                return "ITEM_UNAVAILABLE";
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                return "DEVELOPER_ERROR";
            case BillingClient.BillingResponseCode.ERROR:
                return "ERROR";
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                return "ITEM_ALREADY_OWNED";
            case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                return "ITEM_NOT_OWNED";
            case 12: // BillingResponseCode.NETWORK_ERROR of later billing versions, not in 5.1.0
                return "NETWORK_ERROR";
        }

        // Codes that no case matches come back as, for example, UNKNOWN(-99). Locale.US keeps the
        // number in ASCII digits whatever the device locale.
        return String.format(Locale.US, "UNKNOWN(%d)", billingResponseCode);
    }


    /**
     * Connects to Google Billing Client and executes a runnable once it's ready
     */
    private void startBillingServiceConnection(final BillingRunnable runnable)
    {
        Log.i(TAG, "startBillingServiceConnection");

        // While a connect is running, later requests wait in the queue. The runnable that started
        // the connect is not queued; the state listener below captures it.
        if (billingClientConnecting)
        {
            runnablesQueue.add(runnable);

            return;
        }

        billingClientConnecting = true;

        billingClient.startConnection(new BillingClientStateListener()
        {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult)
            {
                final int billingResponseCode = billingResult.getResponseCode();

                Log.i(TAG, "BillingClientStateListener::onBillingSetupFinished billingResponseCode: " + InAppPurchases.getBillingResponse(billingResponseCode));

                // On OK the triggering runnable runs first, then the queued ones in arrival order.
                // If A starts the connect and B and C arrive meanwhile, they run A, B, C.
                if (billingResponseCode == BillingClient.BillingResponseCode.OK)
                {
                    // The BillingClient is ready. You can query purchases here.
                    if (runnable != null)
                    {
                        runnable.run();
                    }

                    while (runnablesQueue.peek() != null)
                    {
                        BillingRunnable queuedRunnable = runnablesQueue.remove();
                        queuedRunnable.run();
                    }
                }
                else
                {
                    // On any other code every waiting request, the triggering one included, gets
                    // onRequestError with that code and its name, such as BILLING_UNAVAILABLE.
                    if (runnable != null)
                    {
                        runnable.onRequestError(billingResponseCode, InAppPurchases.getBillingResponse(billingResponseCode));
                    }

                    while (runnablesQueue.peek() != null)
                    {
                        BillingRunnable queuedRunnable = runnablesQueue.remove();
                        queuedRunnable.onRequestError(billingResponseCode, InAppPurchases.getBillingResponse(billingResponseCode));
                    }
                }

                // Cleared only after the queue is drained, so any request queued while draining is
                // picked up by the same loop.
                billingClientConnecting = false;
            }

            @Override
            public void onBillingServiceDisconnected()
            {
                // Try to restart the connection on the next request to Google Play by calling the startConnection() method.
                Log.i(TAG, "BillingClientStateListener::onBillingServiceDisconnected");

                // Clearing the flag lets the next request that finds the client not ready start a
                // fresh connect.
                billingClientConnecting = false;
            }
        });
    }

    /**
     * Executes a {@link BillingRunnable} in a safe way, error will be handled by running the {@link BillingRunnable#onRequestError(int, String)} method
     */
    private void executeBillingRequest(final BillingRunnable runnable)
    {
        // A ready client runs the request at once on the calling thread. Otherwise it runs, or
        // fails, later from the connection callback.
        if (billingClient != null && billingClient.isReady())
        {
            runnable.run();
        }
        else
        {
            startBillingServiceConnection(runnable);
        }
    }
}
