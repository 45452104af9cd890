/*
 * Acts on the server's check state on the UI thread. States 2 and 3 report failure code 1 with no
 * message. State 1 reports completion and then re-fetches the game order so RecheckOrderListener
 * can log it. Any other state does nothing.
 */
package com.sf.sdk.plugin.payment.google;

import com.sf.sdk.model.Counter;

class CheckStateRunnable implements Runnable {
    final CompleteCheckCallback checkCallback;
    final int checkState;
    final Counter counter;

    CheckStateRunnable(
            CompleteCheckCallback checkCallback, int checkState, Counter counter) {
        this.checkCallback = checkCallback;
        this.checkState = checkState;
        this.counter = counter;
    }

    @Override
    public void run() {
        if (checkState == 2 || checkState == 3) {
            // 校验未通过，回调当前支付失败
            checkCallback.callback.onFailed(1, null);
        } else if (checkState == 1) {
            // 成功，回调并向服务器重新查询游戏订单
            checkCallback.callback.onComplete(counter);
            checkCallback.pay.fetchOrder(checkCallback.profileId, checkCallback.accountId,
                    new RecheckOrderListener(this));
        }
    }
}
