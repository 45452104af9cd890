/*
 * After a successful consume, sends a consume_success analytics event for the matching game order,
 * then sends the purchase to the server through verifyPurchaseOnServer.
 */
package com.sf.sdk.plugin.payment.google;

import android.text.TextUtils;

import com.sf.sdk.analytics2.AnalyticsManager;
import com.sf.sdk.data.SFOrder;
import com.sf.sdk.data.SFOrderResult;
import com.sf.sdk.model.PurchaseRecord;

class ConsumeSuccessRunnable implements Runnable {
    final ConsumeCallback consumeCallback;

    ConsumeSuccessRunnable(ConsumeCallback consumeCallback) {
        this.consumeCallback = consumeCallback;
    }

    @Override
    public void run() {
        // 上报消耗成功
        String localOrderId = consumeCallback.pay.getObfuscatedAccountId(consumeCallback.purchase);
        SFOrderResult orderResult = consumeCallback.pay.processingOrder == null ?
                null : consumeCallback.pay.processingOrder.getOrderResult();
        SFOrder order = null;
        if (orderResult != null && TextUtils.equals(localOrderId, orderResult.getOrderID())) {
            order = consumeCallback.pay.processingOrder;
        } else if (localOrderId != null) {
            order = (SFOrder) consumeCallback.pay.ordersById.get(localOrderId);
        }

        // When no order is found only the analytics event is skipped; server verification below
        // still runs.
        if (order != null) {
            AnalyticsManager.getInstance().notifyOrder("consume_success", order);
        }

        // 消耗完成 向服务器校验订单
        consumeCallback.pay.verifyPurchaseOnServer(new PurchaseRecord(consumeCallback.purchase),
                consumeCallback.payCallback);
    }
}
