/*
 * Ends a failed pre-registration consume on the UI thread. The progress dialog from queryPayment
 * is closed first, then the billing code and message go to the listener if there is one.
 */
package com.sf.sdk.plugin.payment.google;

class PreRegisterFailedRunnable implements Runnable {
    final PreRegisterConsumeCallback consumeCallback;
    final int code;
    final String message;

    PreRegisterFailedRunnable(PreRegisterConsumeCallback consumeCallback,
                              int code, String message) {
        this.consumeCallback = consumeCallback;
        this.code = code;
        this.message = message;
    }

    @Override
    public void run() {
        // 关闭进度
        consumeCallback.preRegQuery.pay.dismissProgress();
        // 消耗失败，回调
        if (consumeCallback.preRegQuery.listener != null) {
            consumeCallback.preRegQuery.listener.onFailed(code, message);
        }
    }
}
