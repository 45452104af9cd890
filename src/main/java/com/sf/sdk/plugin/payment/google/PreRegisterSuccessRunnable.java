/*
 * After the pre-registration purchase is consumed, closes progress, logs the purchase's original
 * JSON and sends the purchase to analytics. The same JSON string is handed to the listener as the
 * success result.
 */
package com.sf.sdk.plugin.payment.google;

import com.sf.sdk.analytics2.AnalyticsManager;
import com.sf.sdk.log.LogManager;

class PreRegisterSuccessRunnable implements Runnable {
    final PreRegisterConsumeCallback consumeCallback;

    PreRegisterSuccessRunnable(PreRegisterConsumeCallback consumeCallback) {
        this.consumeCallback = consumeCallback;
    }

    @Override
    public void run() {
        // 关闭进度
        consumeCallback.preRegQuery.pay.dismissProgress();
        // 消耗成功，上报预注册，回调预注册成功
        String data = consumeCallback.purchase.getOriginalJson();
        LogManager.info("SFSDK", "Pre-registration purchase: " + data);
        AnalyticsManager.getInstance().notifyPreRegistration(consumeCallback.purchase);
        // Analytics is notified even when no listener was given.
        if (consumeCallback.preRegQuery.listener != null) {
            consumeCallback.preRegQuery.listener.onSuccess(data);
        }
    }
}
