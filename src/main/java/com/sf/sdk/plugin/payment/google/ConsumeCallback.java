/*
 * Brings GoogleBillingHelper's consume result for a normal purchase back to GooglePay on the UI
 * thread. Success continues to server verification through ConsumeSuccessRunnable, and failure
 * ends the flow through ConsumeFailedRunnable. The token passed on success is not used; the held
 * purchase is used instead.
 */
package com.sf.sdk.plugin.payment.google;

import com.android.billingclient.api.Purchase;
import com.sf.sdk.googlebilling.GoogleBillingHelper;
import com.sf.sdk.util.UiUtils;

class ConsumeCallback implements GoogleBillingHelper.PurchaseConsumeCallback {
    final GooglePay pay;
    final Purchase purchase;
    final GooglePay.PayCallback payCallback;

    ConsumeCallback(GooglePay pay, Purchase purchase, GooglePay.PayCallback payCallback) {
        this.pay = pay;
        this.purchase = purchase;
        this.payCallback = payCallback;
    }

    @Override
    public void onConsumed(String purchaseToken) {
        UiUtils.runOnUiThread(new ConsumeSuccessRunnable(this));
    }

    @Override
    public void onFailed(int responseCode, String message) {
        UiUtils.runOnUiThread(new ConsumeFailedRunnable(this, responseCode, message));
    }
}
