/*
 * Bridges OrderApi.createOrder results into the payment flow, holding the manager, order and
 * activity that the success and failure tasks read.
 */
package com.sf.sdk.payment;

import android.app.Activity;

import com.sf.sdk.callback.ResultCallback;
import com.sf.sdk.data.SFOrder;
import com.sf.sdk.data.SFOrderResult;
import com.sf.sdk.log.LogManager;
import com.sf.sdk.util.UiUtils;

class OrderCreateCallback implements ResultCallback<SFOrderResult> {
    final PaymentManager manager;
    final SFOrder order;
    final Activity activity;

    OrderCreateCallback(PaymentManager manager, SFOrder order, Activity activity) {
        this.manager = manager;
        this.order = order;
        this.activity = activity;
    }

    public void onOrderCreated(SFOrderResult orderResult) {
        UiUtils.runOnUiThread(new CreateOrderSuccessTask(this, orderResult));
    }

    @Override
    public void onFailed(int errorCode, String msg) {
        LogManager.error("SFSDK", "Payment failed, failed to create order. code:" + errorCode + ", message:" + msg);
        // paying is cleared at once, before the failure task runs, so startPay accepts a new
        // payment as soon as this returns.
        this.manager.paying = false;
        UiUtils.runOnUiThread(new CreateOrderFailureTask(this, errorCode, msg));
    }

    @Override
    public void onSuccess(SFOrderResult data) {
        // onSuccess and onOrderCreated take the same path.
        this.onOrderCreated(data);
    }
}
