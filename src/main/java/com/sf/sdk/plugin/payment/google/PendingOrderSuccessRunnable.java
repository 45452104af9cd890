/*
 * Finishes the recovered game order with notify true, so the game is told of the success when the
 * order is in ordersById. It then tells the user the earlier purchase was settled.
 */
package com.sf.sdk.plugin.payment.google;

import com.sf.sdk.util.UiUtils;

class PendingOrderSuccessRunnable implements Runnable {
    final PendingOrderResultListener resultListener;

    PendingOrderSuccessRunnable(PendingOrderResultListener resultListener) {
        this.resultListener = resultListener;
    }

    @Override
    public void run() {
        PendingOrderDialogCallback dialogCallback = resultListener.checkCallback.dialogCallback;
        // 完成支付订单
        dialogCallback.pay.finishPayOrder(dialogCallback.pay.getObfuscatedAccountId(
                dialogCallback.purchase), true);
        // 窗口提示成功
        UiUtils.showMessage(dialogCallback.activity, "R.string.sf_owned_order_checked");
    }
}
