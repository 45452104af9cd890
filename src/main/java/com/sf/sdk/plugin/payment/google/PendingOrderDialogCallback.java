/*
 * Listener for the recovery confirm dialog shown by recoverPurchase. Confirming consumes the old
 * purchase with PendingOrderCheckCallback as the pay callback, which starts the full path of
 * consume, server completion and finish. Cancelling only logs and leaves the purchase unconsumed
 * for a later check.
 */
package com.sf.sdk.plugin.payment.google;

import android.app.Activity;

import com.android.billingclient.api.Purchase;
import com.sf.sdk.dialog.ConfirmDialog;
import com.sf.sdk.log.LogManager;

class PendingOrderDialogCallback implements ConfirmDialog.Listener {
    final GooglePay pay;
    final Purchase purchase;
    final String orderId;
    final Activity activity;

    PendingOrderDialogCallback(GooglePay pay, Purchase purchase, String orderId,
                               Activity activity) {
        this.pay = pay;
        this.purchase = purchase;
        this.orderId = orderId;
        this.activity = activity;
    }

    @Override
    public void onConfirm() {
        pay.consumePurchase(purchase, new PendingOrderCheckCallback(this));
    }

    @Override
    public void onCancel() {
        LogManager.warn("SFSDK", "Sdk check before pay canceled");
    }
}
