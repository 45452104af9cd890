/*
 * Posted to the UI thread by OrderCreateCallback after order creation fails; closes the loading
 * dialog and passes the code and message from the order request to the platform's payment-failed
 * notice.
 */
package com.sf.sdk.payment;

import com.sf.sdk.core.SdkPlatform;

class CreateOrderFailureTask implements Runnable {
    final OrderCreateCallback callback;
    final int code;
    final String message;

    CreateOrderFailureTask(OrderCreateCallback callback, int code, String message) {
        this.callback = callback;
        this.code = code;
        this.message = message;
    }

    public void run() {
        this.callback.manager.dismissLoadingDialog();
        SdkPlatform.getInstance().notifyPaymentFailed(this.code, this.message);
    }
}
