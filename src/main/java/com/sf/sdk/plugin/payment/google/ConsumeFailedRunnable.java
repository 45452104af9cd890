/*
 * Ends a failed consume on the UI thread. It closes the progress dialog shown by consumePurchase,
 * then hands the billing response code and message to the pay callback.
 */
package com.sf.sdk.plugin.payment.google;

class ConsumeFailedRunnable implements Runnable {
    final ConsumeCallback consumeCallback;
    final int code;
    final String message;

    ConsumeFailedRunnable(ConsumeCallback consumeCallback, int code, String message) {
        this.consumeCallback = consumeCallback;
        this.code = code;
        this.message = message;
    }

    @Override
    public void run() {
        // 消耗失败，关闭进度
        consumeCallback.pay.dismissProgress();
        consumeCallback.payCallback.onFailed(code, message);
    }
}
