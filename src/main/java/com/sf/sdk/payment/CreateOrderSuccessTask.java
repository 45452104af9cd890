/*
 * Runs on the UI thread once the order is created: attaches the result to the order, reports it to
 * analytics, and hands the order to the registered payment component.
 */
package com.sf.sdk.payment;

import com.sf.sdk.core.SdkPlatform;
import com.sf.sdk.analytics2.AnalyticsManager;
import com.sf.sdk.data.SFOrderResult;
import com.sf.sdk.log.LogManager;

/**
 * Called after the order is successfully created
 */
class CreateOrderSuccessTask implements Runnable {
    final OrderCreateCallback callback;
    final SFOrderResult result;

    CreateOrderSuccessTask(OrderCreateCallback callback, SFOrderResult result) {
        this.callback = callback;
        this.result = result;
    }

    public void run() {
        this.callback.manager.dismissLoadingDialog();
        // Must come before notifyOrder and pay, which both receive this order and can read its
        // result.
        this.callback.order.setOrderResult(result);
        // Report the order creation
        AnalyticsManager.getInstance().notifyOrder("create_order", callback.order);

        if (this.callback.manager.payComponent == null) {
            LogManager.error("SFSDK", "The currentPayComponent is null. Internal error.");
            this.callback.manager.paying = false;
            SdkPlatform.getInstance().notifyPaymentFailed(1, "The currentPayComponent is null. Internal error.");
            return;
        }
        this.callback.manager.payComponent.pay(this.callback.activity, this.callback.order);
        // paying is cleared after pay returns; from then on, startPay relies on
        // payComponent.isPaying to block a second payment.
        this.callback.manager.paying = false;
    }
}
