package com.sf.sdk.login;

import android.app.Activity;

import com.sf.sdk.dialog.ProgressDialog;

/**
 * Shows and closes the loading dialog that covers a page while a request runs.
 */
public abstract class LoadingDialogs {

    /**
     * Never returns null; a failure to show is printed and the dialog is returned unshown.
     */
    public static ProgressDialog showLoadingDialog(Activity activity, boolean cancelable) {
        ProgressDialog dialog = new ProgressDialog(activity, cancelable);
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dialog;
    }

    public static void dismissLoadingDialog(ProgressDialog dialog) {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
