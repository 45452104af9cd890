/*
 * Receives the re-fetched game order after a successful recovery and moves on to the UI thread.
 * The order itself is not passed on; when the server returns one, fetchOrder has already cached it
 * in ordersById.
 */
package com.sf.sdk.plugin.payment.google;

import com.sf.sdk.SFResultListener;
import com.sf.sdk.data.SFOrder;
import com.sf.sdk.util.UiUtils;

class PendingOrderResultListener implements SFResultListener {
    final PendingOrderCheckCallback checkCallback;

    PendingOrderResultListener(PendingOrderCheckCallback checkCallback) {
        this.checkCallback = checkCallback;
    }

    void onOrderResult(SFOrder order) {
        UiUtils.runOnUiThread(new PendingOrderSuccessRunnable(this));
    }

    @Override
    public void onResult(Object result) {
        onOrderResult((SFOrder) result);
    }
}
