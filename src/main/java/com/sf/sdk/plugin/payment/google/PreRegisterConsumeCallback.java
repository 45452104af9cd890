/*
 * Brings the consume result for a pre-registration purchase back to the UI thread. Success goes to
 * PreRegisterSuccessRunnable, and failure goes to PreRegisterFailedRunnable with the billing
 * response code and message. Unlike a normal purchase, nothing is recorded in pendingPurchases.
 */
package com.sf.sdk.plugin.payment.google;

import com.android.billingclient.api.Purchase;
import com.sf.sdk.googlebilling.GoogleBillingHelper;
import com.sf.sdk.util.UiUtils;

class PreRegisterConsumeCallback implements GoogleBillingHelper.PurchaseConsumeCallback {
    final PreRegisterQueryCallback preRegQuery;
    final Purchase purchase;

    PreRegisterConsumeCallback(PreRegisterQueryCallback preRegQuery, Purchase purchase) {
        this.preRegQuery = preRegQuery;
        this.purchase = purchase;
    }

    @Override
    public void onConsumed(String purchaseToken) {
        UiUtils.runOnUiThread(new PreRegisterSuccessRunnable(this));
    }

    @Override
    public void onFailed(int responseCode, String message) {
        UiUtils.runOnUiThread(new PreRegisterFailedRunnable(this, responseCode, message));
    }
}
