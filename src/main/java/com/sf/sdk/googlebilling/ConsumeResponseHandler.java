/*
 * Receives the result of one consume attempt and drives the retry chain. Success goes to the
 * callback. A retryable failure starts another attempt with retryCount plus one. Other failures,
 * or a count that has reached 3, go to onFailed. ITEM_NOT_OWNED is handled by re-querying in-app
 * purchases through ConsumeRetryCallback, which reads this handler's fields, instead of resending
 * the same purchase.
 */
package com.sf.sdk.googlebilling;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.sf.sdk.googlebilling.GoogleBillingHelper.PurchaseConsumeCallback;
import com.sf.sdk.log.LogManager;

class ConsumeResponseHandler implements ConsumeResponseListener {
    final String productId;
    final String orderId;
    final PurchaseConsumeCallback callback;
    /**
     * Retries already made for this purchase; 0 on the first attempt started by consumePurchase.
     */
    final int retryCount;
    final BillingClient client;
    final Purchase purchase;

    ConsumeResponseHandler(String productId, String orderId, PurchaseConsumeCallback callback, int retryCount, BillingClient client, Purchase purchase) {
        this.productId = productId;
        this.orderId = orderId;
        this.callback = callback;
        this.retryCount = retryCount;
        this.client = client;
        this.purchase = purchase;
    }

    public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
        int responseCode = billingResult.getResponseCode();
        LogManager.warn("SFSDK", "Google BillingClient consume purchase result. purchaseToken:" + purchaseToken);
        if (responseCode == BillingResponseCode.OK) {
            LogManager.info("SFSDK", "Google BillingClient consume purchase successfully. productId:" + this.productId + ", orderId:" + this.orderId);
            if (this.callback != null) {
                this.callback.onConsumed(purchaseToken);
                return;
            }
            return;
        }
        LogManager.error("SFSDK", "Google BillingClient consume purchase failed. code:" + responseCode + ", message:" + billingResult.getDebugMessage() + ", purchaseToken:" + purchaseToken);
        // Example: attempts run with retryCount 0, 1, 2 and 3, so a purchase gets at most four
        // consume calls before onFailed.
        if (this.retryCount < 3 && GoogleBillingHelper.isRetryableCode(responseCode)) {
            if (responseCode == BillingResponseCode.ITEM_NOT_OWNED) {
                GoogleBillingHelper.queryPurchases(
                        this.client,
                        BillingClient.ProductType.INAPP,
                        new ConsumeRetryCallback(this, responseCode, billingResult));
            } else {
                // The resend uses the same purchase object and token; only the count changes.
                GoogleBillingHelper.consumePurchaseWithRetry(this.client, this.purchase, this.callback, this.retryCount + 1);
            }
            return;
        }
        // With a null callback, a final failure is only logged.
        if (this.callback != null) {
            this.callback.onFailed(1, "[onConsumeResponse(" + responseCode + ")" + billingResult.getDebugMessage());
        }
    }
}
