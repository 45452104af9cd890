/*
 * Receives the server's answer to OrderApi.checkGoogleOrder and turns it into a pay-callback
 * result plus local bookkeeping. The Counter's count is the check state. The result is dispatched
 * on the UI thread through CheckStateRunnable, while record cleanup runs on the calling thread.
 */
package com.sf.sdk.plugin.payment.google;

import com.sf.sdk.callback.ResultCallback;
import com.sf.sdk.log.LogManager;
import com.sf.sdk.model.Counter;
import com.sf.sdk.model.PurchaseRecord;
import com.sf.sdk.util.UiUtils;

class CompleteCheckCallback implements ResultCallback {
    final GooglePay pay;
    final GooglePay.PayCallback callback;
    final String profileId;
    final String accountId;
    final PurchaseRecord record;

    CompleteCheckCallback(GooglePay pay, GooglePay.PayCallback callback, String profileId,
                          String accountId, PurchaseRecord record) {
        this.pay = pay;
        this.callback = callback;
        this.profileId = profileId;
        this.accountId = accountId;
        this.record = record;
    }

    void onOrderChecked(Counter counter) {
        int checkState = counter.getCount();
        LogManager.info("SFSDK", "Sdk complete order check success. checkState:" + checkState);

        UiUtils.runOnUiThread(new CheckStateRunnable(this, checkState, counter));
        // Only state 2 leaves the record pending, so restorePurchases checks it again later.
        // States 1, 3 and any others mark it completed (3), remove it from pendingPurchases and
        // rewrite the purchases cache.
        if (checkState != 2) {
            record.setOrderState(3);
            pay.pendingPurchases.remove(record.getOrderId());
            pay.savePurchases();
        }
    }

    @Override
    public void onSuccess(Object result) {
        onOrderChecked((Counter) result);
    }

    @Override
    public void onFailed(int code, String error) {
        LogManager.error("SFSDK", "Sdk complete order check failed. code:" + code +
                ", message:" + error);
        UiUtils.runOnUiThread(new CheckFailedRunnable(this, code, error));
    }
}
