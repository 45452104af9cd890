/*
 * Finishes a server-completed order on the UI thread. Count 3 is routed to checkPendingPurchase
 * instead of being reported. Any other count reports completion and then clears the record.
 */
package com.sf.sdk.plugin.payment.google;

import com.sf.sdk.log.LogManager;
import com.sf.sdk.model.Counter;

class CompleteOrderSuccessRunnable implements Runnable {
    final CompleteOrderCallback completeCallback;
    final Counter counter;

    CompleteOrderSuccessRunnable(CompleteOrderCallback completeCallback, Counter counter) {
        this.completeCallback = completeCallback;
        this.counter = counter;
    }

    @Override
    public void run() {
        LogManager.info("SFSDK", "Sdk complete order success. checkState:" + counter.getCount());
        if (counter.getCount() == 3) {
            // 未知状态，改为补单校验
            LogManager.error("SFSDK", "Sdk complete order success. But check state is unknown, please contact us.");
            completeCallback.pay.checkPendingPurchase(completeCallback.purchaseRecord,
                    completeCallback.payCallback);
            return;
        }

        // 成功或重复确认
        completeCallback.payCallback.onComplete(counter);
        // State 3 is the value restorePurchases skips. The record is also removed from the map
        // here before savePurchases writes it, so it drops out of the cache.
        completeCallback.purchaseRecord.setOrderState(3);
        completeCallback.pay.pendingPurchases.remove(completeCallback.purchaseRecord.getOrderId());
        completeCallback.pay.savePurchases();
    }
}
