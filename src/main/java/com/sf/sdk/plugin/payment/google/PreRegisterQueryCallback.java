/*
 * Handles the purchase query started by queryPayment. The list is narrowed by
 * GoogleBillingHelper.filterPurchases and only the first match is used. With no match the empty
 * runnable reports failure; otherwise the purchase is consumed and PreRegisterConsumeCallback
 * finishes the flow. Further matches are left for a later queryPayment call.
 */
package com.sf.sdk.plugin.payment.google;

import com.android.billingclient.api.Purchase;
import com.sf.sdk.SFRequestResultListener;
import com.sf.sdk.googlebilling.GoogleBillingHelper;
import com.sf.sdk.util.UiUtils;

import java.util.List;

class PreRegisterQueryCallback implements GoogleBillingHelper.PurchasesCallback {
    final GooglePay pay;
    final SFRequestResultListener listener;

    PreRegisterQueryCallback(GooglePay pay, SFRequestResultListener listener) {
        this.pay = pay;
        this.listener = listener;
    }

    void onQueryPurchases(List purchases) {
        Purchase purchase = null;
        purchases = GoogleBillingHelper.filterPurchases(purchases);
        if (purchases != null && !purchases.isEmpty()) {
            purchase = (Purchase) purchases.get(0);
        }

        if (purchase == null) {
            UiUtils.runOnUiThread(new PreRegisterEmptyRunnable(this));
            return;
        }

        // 消耗预注册购买，通知预注册成功
        GoogleBillingHelper.consumePurchase(pay.billingConnector.getClient(), purchase,
                new PreRegisterConsumeCallback(this, purchase));
    }

    @Override
    public void accept(Object result) {
        onQueryPurchases((List) result);
    }
}
