/*
 * Receives the game order re-fetched after a successful pending-purchase check and only logs it as
 * a recheck_order analytics event. The order may be null when neither the server nor the cache had
 * it.
 */
package com.sf.sdk.plugin.payment.google;

import com.sf.sdk.SFResultListener;
import com.sf.sdk.data.SFOrder;
import com.sf.sdk.analytics2.AnalyticsManager;

class RecheckOrderListener implements SFResultListener {
    final CheckStateRunnable checkRunnable;

    RecheckOrderListener(CheckStateRunnable checkRunnable) {
        this.checkRunnable = checkRunnable;
    }

    void recordRecheck(SFOrder order) {
        AnalyticsManager.getInstance().notifyOrder("recheck_order", order);
    }

    @Override
    public void onResult(Object result) {
        recordRecheck((SFOrder) result);
    }
}
