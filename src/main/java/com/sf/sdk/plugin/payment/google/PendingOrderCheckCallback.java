/*
 * Receives the outcome of consuming and verifying an earlier purchase that the user chose to
 * settle from the recovery dialog. On completion it re-fetches the game order and continues in
 * PendingOrderResultListener. On failure it shows an error on the UI thread through
 * PendingOrderFailedRunnable.
 */
package com.sf.sdk.plugin.payment.google;

import android.text.TextUtils;

import com.android.billingclient.api.AccountIdentifiers;
import com.sf.sdk.log.LogManager;
import com.sf.sdk.model.Counter;
import com.sf.sdk.util.UiUtils;

class PendingOrderCheckCallback implements GooglePay.PayCallback {
    final PendingOrderDialogCallback dialogCallback;

    PendingOrderCheckCallback(PendingOrderDialogCallback dialogCallback) {
        this.dialogCallback = dialogCallback;
    }

    @Override
    public void onComplete(Counter counter) {
        LogManager.info("SFSDK", "Sdk check before pay success, the last payment " +
                "complete. orderId:" + dialogCallback.orderId);
        // 如果补单成功，重新拉取订单
        String profileId = dialogCallback.pay.getUserId();
        if (TextUtils.isEmpty(profileId)) {
            // 从Purchase中获取
            AccountIdentifiers accountIdentifiers = dialogCallback.purchase.getAccountIdentifiers();
            profileId = accountIdentifiers == null ?
                    null : accountIdentifiers.getObfuscatedProfileId();
        }
        dialogCallback.pay.fetchOrder(profileId, dialogCallback.orderId,
                new PendingOrderResultListener(this));
    }

    @Override
    public void onFailed(int code, String error) {
        // 补单失败
        LogManager.info("SFSDK", "Sdk check before pay failed, the last payment " +
                "complete failed, orderId:" + dialogCallback.orderId);
        UiUtils.runOnUiThread(new PendingOrderFailedRunnable(this));
    }
}
