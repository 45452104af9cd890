/*
 * UI-thread end of a failed recovery. It closes the progress dialog opened by consumePurchase and
 * shows the recovery-failed message on the activity that showed the dialog.
 */
package com.sf.sdk.plugin.payment.google;

import com.sf.sdk.util.UiUtils;

class PendingOrderFailedRunnable implements Runnable {
    final PendingOrderCheckCallback checkCallback;

    PendingOrderFailedRunnable(PendingOrderCheckCallback checkCallback) {
        this.checkCallback = checkCallback;
    }

    @Override
    public void run() {
        // 关闭进度弹窗
        checkCallback.dialogCallback.pay.dismissProgress();
        // 提示补单失败
        UiUtils.showMessage(checkCallback.dialogCallback.activity,
                "R.string.sf_owned_order_checked_failed");
    }
}
