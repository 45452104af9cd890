/*
 * Handles the server's reply to OrderApi.completeGoogleOrder for a consumed purchase. A reply goes
 * to CompleteOrderSuccessRunnable on the UI thread.
 */
package com.sf.sdk.plugin.payment.google;

import com.sf.sdk.callback.ResultCallback;
import com.sf.sdk.log.LogManager;
import com.sf.sdk.model.Counter;
import com.sf.sdk.model.PurchaseRecord;
import com.sf.sdk.util.UiUtils;

class CompleteOrderCallback implements ResultCallback {
    final GooglePay pay;
    final PurchaseRecord purchaseRecord;
    final GooglePay.PayCallback payCallback;

    CompleteOrderCallback(GooglePay pay, PurchaseRecord purchaseRecord,
                          GooglePay.PayCallback payCallback) {
        this.pay = pay;
        this.purchaseRecord = purchaseRecord;
        this.payCallback = payCallback;
    }

    void onCheckComplete(Counter counter) {
        UiUtils.runOnUiThread(new CompleteOrderSuccessRunnable(this, counter));
    }

    @Override
    public void onSuccess(Object result) {
        onCheckComplete((Counter) result);
    }

    @Override
    public void onFailed(int code, String error) {
        // 失败，改为向服务器补单校验
        LogManager.error("SFSDK", "Sdk complete order failed. code:" + code
                + ", message:" + error);
        // A failed completion request is not reported as failure. The same record and payCallback
        // go through the pending-purchase check, so the purchase can still be settled.
        pay.checkPendingPurchase(purchaseRecord, payCallback);
    }
}
