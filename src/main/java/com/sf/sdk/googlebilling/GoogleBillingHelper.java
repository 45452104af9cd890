package com.sf.sdk.googlebilling;

import android.app.Activity;
import android.text.TextUtils;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.sf.sdk.data.SFOrder;
import com.sf.sdk.log.LogManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class GoogleBillingHelper {

    /**
     * Maps response codes to their constant names for getResponseMessage; a code not listed gives
     * null.
     */
    private static final Map RESPONSE_MESSAGES;
    /**
     * Codes that ConsumeResponseHandler retries; any other code, such as USER_CANCELED or
     * DEVELOPER_ERROR, fails at once.
     */
    private static final List RETRYABLE_CODES;

    static {
        RETRYABLE_CODES = new ArrayList();
        RETRYABLE_CODES.add(BillingResponseCode.ERROR);
        RETRYABLE_CODES.add(BillingResponseCode.ITEM_NOT_OWNED);
        RETRYABLE_CODES.add(BillingResponseCode.SERVICE_DISCONNECTED);
        RETRYABLE_CODES.add(BillingResponseCode.SERVICE_UNAVAILABLE);
        RETRYABLE_CODES.add(BillingResponseCode.NETWORK_ERROR);

        Map map = new LinkedHashMap();
        RESPONSE_MESSAGES = map;
        map.put(BillingResponseCode.SERVICE_TIMEOUT, "SERVICE_TIMEOUT");
        map.put(BillingResponseCode.FEATURE_NOT_SUPPORTED, "FEATURE_NOT_SUPPORTED");
        map.put(BillingResponseCode.SERVICE_DISCONNECTED, "SERVICE_DISCONNECTED");
        map.put(BillingResponseCode.OK, "OK");
        map.put(BillingResponseCode.USER_CANCELED, "USER_CANCELED");
        map.put(BillingResponseCode.SERVICE_UNAVAILABLE, "SERVICE_UNAVAILABLE");
        map.put(BillingResponseCode.BILLING_UNAVAILABLE, "BILLING_UNAVAILABLE");
        map.put(BillingResponseCode.ITEM_UNAVAILABLE, "ITEM_UNAVAILABLE");
        map.put(BillingResponseCode.DEVELOPER_ERROR, "DEVELOPER_ERROR");
        map.put(BillingResponseCode.ERROR, "ERROR");
        map.put(BillingResponseCode.ITEM_ALREADY_OWNED, "ITEM_ALREADY_OWNED");
        map.put(BillingResponseCode.ITEM_NOT_OWNED, "ITEM_NOT_OWNED");
        map.put(BillingResponseCode.NETWORK_ERROR, "NETWORK_ERROR");
    }

    /**
     * google play消耗订单
     */
    public static void consumePurchase(BillingClient billingClient, final Purchase purchase, final PurchaseConsumeCallback purchaseConsumeCallback) {
        // Starts a new chain with no retries used, so up to three retries can follow a failed
        // attempt.
        consumePurchaseWithRetry(billingClient, purchase, purchaseConsumeCallback, 0);
    }

    /**
     * 消耗订单，retryCount为已重试次数
     */
    public static void consumePurchaseWithRetry(BillingClient billingClient, final Purchase purchase, final PurchaseConsumeCallback purchaseConsumeCallback, int retryCount) {
        // Order and product ids only feed logs and the handler's fields; consumeAsync acts on the
        // purchase token.
        String orderId = purchase.getOrderId();
        String productId = purchase.getProducts().get(0);
        LogManager.info("SFSDK", "Google BillingClient start consume purchase. productId:" + productId + ", orderId:" + orderId);
        // Each attempt gets its own handler carrying the client and purchase, so a retry can
        // resend or re-query without outside state.
        billingClient.consumeAsync(
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build(),
                new ConsumeResponseHandler(productId, orderId, purchaseConsumeCallback, retryCount, billingClient, purchase));
    }

    /**
     * 筛选没有账号标识（obfuscatedAccountId）且已付款或挂起的订单
     */
    public static List filterPurchases(List purchases) {
        // Null for null or empty input, otherwise a list that may be empty, so callers must handle
        // both.
        if (purchases == null || purchases.isEmpty()) {
            return null;
        }
        ArrayList filtered = new ArrayList(purchases.size());
        for (Object obj : purchases) {
            Purchase purchase = (Purchase) obj;
            AccountIdentifiers accountIdentifiers = purchase.getAccountIdentifiers();
            if (TextUtils.isEmpty(accountIdentifiers == null ? null : accountIdentifiers.getObfuscatedAccountId())) {
                int purchaseState = purchase.getPurchaseState();
                //购买状态，1为已付款 2为挂起
                if (purchaseState == 1 || purchaseState == 2) {
                    filtered.add(purchase);
                }
            }
        }
        return filtered;
    }

    /**
     * 过滤查询当前用户订单状态
     * 1.购买成功 2.未完成
     */
    public static List filterPurchasesByProfile(List purchases, String profileId, String productId) {
        // Null for an empty profile id or empty list. An empty productId means any product matches.
        if (TextUtils.isEmpty(profileId) || purchases == null || purchases.isEmpty()) {
            return null;
        }
        ArrayList filtered = new ArrayList(purchases.size());
        for (Object obj : purchases) {
            Purchase purchase = (Purchase) obj;
            AccountIdentifiers accountIdentifiers = purchase.getAccountIdentifiers();
            // The profile id must match exactly, and a purchase with no AccountIdentifiers is
            // skipped; contains checks every product of the purchase.
            if (accountIdentifiers != null && TextUtils.equals(profileId, accountIdentifiers.getObfuscatedProfileId()) && (TextUtils.isEmpty(productId) || purchase.getProducts().contains(productId))) {
                int purchaseState = purchase.getPurchaseState();
                if (purchaseState == 1 || purchaseState == 2) {
                    filtered.add(purchase);
                }
            }
        }
        return filtered;
    }

    /**
     * 获取错误信息
     */
    public static String getResponseMessage(int responseCode) {
        // Example: ITEM_NOT_OWNED gives "ITEM_NOT_OWNED"; a code outside the map gives null.
        return (String) RESPONSE_MESSAGES.get(responseCode);
    }

    /**
     * 拉起支付框
     */
    public static void launchBillingFlow(BillingClient billingClient, Activity activity, String profileId, SFOrder sfOrder, ProductDetails productDetails) {
        LogManager.info("SFSDK", "Google BillingClient launch the billing flow, productId: " + productDetails.getProductId());
        BillingResult billingResult = billingClient.launchBillingFlow(activity, BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(
                        Collections.singletonList(
                                BillingFlowParams.ProductDetailsParams.newBuilder()
                                        .setProductDetails(productDetails)
                                        .build()
                        )
                )
                .setObfuscatedProfileId(profileId)
                .setObfuscatedAccountId(sfOrder.getOrderResult().getOrderID())
                .setIsOfferPersonalized(true)
                .build());
        int responseCode = billingResult.getResponseCode();
        // The result only says whether the purchase screen opened; it is logged, not returned, and
        // the purchase outcome arrives through the client's PurchasesUpdatedListener.
        if (responseCode == BillingResponseCode.OK) {
            LogManager.info("SFSDK", "Google BillingClient launch the billing flow successfully, productId: " + productDetails.getProductId());
        } else {
            LogManager.error("SFSDK", "Google BillingClient launch the billing flow failed, productId: " + productDetails.getProductId() + ", code:" + responseCode + ", message:" + billingResult.getDebugMessage());
        }
    }

    /**
     * 查询产品信息
     */
    public static void queryProductDetails(BillingClient client, List<String> productIds, final ProductDetailsCallback callback) {
        // Every id is queried as an in-app product.
        List<QueryProductDetailsParams.Product> products = new ArrayList<QueryProductDetailsParams.Product>();
        for (String productId : productIds) {
            products.add(QueryProductDetailsParams.Product.newBuilder().setProductId(productId).setProductType("inapp").build());
        }
        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder().setProductList(products).build();
        LogManager.info("SFSDK", "Google BillingClient start query product details:" + productIds);
        client.queryProductDetailsAsync(params, new ProductDetailsResponseListener() {
            public void onProductDetailsResponse(BillingResult billingResult, List list) {
                int responseCode = billingResult.getResponseCode();
                if (responseCode == BillingResponseCode.OK) {
                    // An OK reply with no products counts as a failure with code 1, the same code
                    // used when the request itself fails.
                    if (!list.isEmpty()) {
                        LogManager.warn("SFSDK", "Google BillingClient query product details successfully. " + list);
                        if (callback != null) {
                            callback.onProductDetailsReceived(list);
                        }
                    } else {
                        LogManager.warn("SFSDK", "Google BillingClient query product details is null or empty.");
                        if (callback != null) {
                            callback.onFailed(1, billingResult.getDebugMessage());
                        }
                    }
                } else {
                    LogManager.error("SFSDK", "Google BillingClient query product details failed. code:" + responseCode + ", message:" + billingResult.getDebugMessage());
                    if (callback != null) {
                        callback.onFailed(1, "[onProductDetailsResponse(" + responseCode + ")]" + billingResult.getDebugMessage());
                    }
                }
            }
        });
    }

    /**
     * 查询google订单，只保留购买状态为1（已付款）或2（挂起）的订单
     */
    public static void queryPurchases(BillingClient billingClient, String productType, PurchasesCallback purchasesCallback) {
        // purchasesCallback must be non-null and is always called: with an empty list on error,
        // so an error looks the same as no purchases.
        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(productType).build(), new PurchasesResponseListener() {
            public void onQueryPurchasesResponse(BillingResult billingResult, List list) {
                int responseCode = billingResult.getResponseCode();
                String logMessage = "Google BillingClient query purchases failed. code:" + responseCode + ", message:" + billingResult.getDebugMessage();
                if (responseCode == BillingResponseCode.OK) {
                    // Only states 1 and 2 reach the callback, while the success log shows the
                    // unfiltered list.
                    List arrayList = new ArrayList();
                    Iterator it = list.iterator();
                    while (it.hasNext()) {
                        Purchase purchase = (Purchase) it.next();
                        //购买状态，1为已付款 2为挂起
                        if (purchase.getPurchaseState() == 1 || purchase.getPurchaseState() == 2) {
                            arrayList.add(purchase);
                        }
                    }
                    purchasesCallback.accept(arrayList);
                    logMessage = "Google BillingClient query purchases successfully. purchases: " + list;
                } else {
                    purchasesCallback.accept(Collections.emptyList());
                }
                LogManager.info("SFSDK", logMessage);
            }
        });
    }

    /**
     * Boxes responseCode, so contains compares by value.
     */
    public static boolean isRetryableCode(int responseCode) {
        return RETRYABLE_CODES.contains(responseCode);
    }

    public interface PurchaseConsumeCallback {
        void onConsumed(String purchaseToken);

        void onFailed(int code, String message);
    }

    public interface ProductDetailsCallback {
        void onProductDetailsReceived(List productDetailsList);

        void onFailed(int code, String message);
    }

    /**
     * queryPurchases passes a List of Purchase as a plain Object, so implementers cast it, as
     * ConsumeRetryCallback does.
     */
    public interface PurchasesCallback {
        void accept(Object result);
    }

}
