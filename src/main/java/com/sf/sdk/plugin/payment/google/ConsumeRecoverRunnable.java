/*
 * Used when an unconsumed purchase blocks a new payment. It closes the progress dialog, clears
 * processingOrder so the new attempt is dropped without a failure callback, and hands the old
 * purchase to recoverPurchase.
 */
package com.sf.sdk.plugin.payment.google;

import com.android.billingclient.api.Purchase;

class ConsumeRecoverRunnable implements Runnable {
    final PurchaseQueryCallback queryCallback;
    final Purchase purchase;

    ConsumeRecoverRunnable(PurchaseQueryCallback queryCallback, Purchase purchase) {
        this.queryCallback = queryCallback;
        this.purchase = purchase;
    }

    @Override
    public void run() {
        // 关闭进度弹窗
        queryCallback.pay.dismissProgress();
        queryCallback.pay.processingOrder = null;
        queryCallback.pay.recoverPurchase(queryCallback.activity, purchase);
    }
}
