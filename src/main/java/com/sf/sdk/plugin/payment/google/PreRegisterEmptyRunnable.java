/*
 * Runs when no pre-registration purchase was found. It closes progress and reports failure code 1
 * with a localized message; with a null listener nobody is told.
 */
package com.sf.sdk.plugin.payment.google;

class PreRegisterEmptyRunnable implements Runnable {
    final PreRegisterQueryCallback preRegQuery;

    PreRegisterEmptyRunnable(PreRegisterQueryCallback preRegQuery) {
        this.preRegQuery = preRegQuery;
    }

    @Override
    public void run() {
        // 关闭进度
        preRegQuery.pay.dismissProgress();
        // 未预注册，回调
        if (preRegQuery.listener != null) {
            preRegQuery.listener.onFailed(1,
                    preRegQuery.pay.getResString("R.string.sf_error_google_billing_no_pre_registration"));
        }
    }
}
