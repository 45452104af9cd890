/*
 * Runs on the UI thread when the server check request made by CompleteCheckCallback fails, and
 * passes the server's code and message unchanged to the pay callback.
 */
package com.sf.sdk.plugin.payment.google;

class CheckFailedRunnable implements Runnable {
    final CompleteCheckCallback checkCallback;
    final int code;
    final String message;

    CheckFailedRunnable(CompleteCheckCallback checkCallback, int code, String message) {
        this.checkCallback = checkCallback;
        this.code = code;
        this.message = message;
    }

    @Override
    public void run() {
        // 失败，回调当前支付失败
        checkCallback.callback.onFailed(code, message);
    }
}
