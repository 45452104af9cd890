/*
 * Matches purchases from a fresh in-app query against the order id of the purchase whose consume
 * returned ITEM_NOT_OWNED. Each match is consumed with the handler's client, callback and retry
 * count plus one, and with no match the original failure is reported.
 */
package com.sf.sdk.googlebilling;

import android.text.TextUtils;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.sf.sdk.googlebilling.GoogleBillingHelper.PurchasesCallback;

import java.util.Iterator;
import java.util.List;

/**
 * Looks up the purchase again after ITEM_NOT_OWNED and retries consuming it.
 */
class ConsumeRetryCallback implements PurchasesCallback {
    final ConsumeResponseHandler handler;
    final int code;
    final BillingResult result;

    ConsumeRetryCallback(ConsumeResponseHandler handler, int code, BillingResult result) {
        this.handler = handler;
        this.code = code;
        this.result = result;
    }

    public void onPurchasesFound(List purchases) {
        boolean hasOrder = false;
        Iterator it = purchases.iterator();
        while (it.hasNext()) {
            Purchase purchase = (Purchase) it.next();
            // TextUtils.equals treats two null order ids as equal, and every matching purchase is
            // consumed, not just the first.
            if (TextUtils.equals(this.handler.purchase.getOrderId(), purchase.getOrderId())) {
                hasOrder = true;
                GoogleBillingHelper.consumePurchaseWithRetry(this.handler.client, purchase, this.handler.callback, this.handler.retryCount + 1);
            }
        }
        // queryPurchases passes an empty list on a query error, so that case also ends here as a
        // failure.
        if (!hasOrder && this.handler.callback != null) {
            this.handler.callback.onFailed(1, "[onConsumeResponse(" + this.code + ")" + this.result.getDebugMessage());
        }
    }

    public void accept(Object result) {
        this.onPurchasesFound((List) result);
    }
}
