/*
 * Resets an account password through an email-verification fragment set to reset_password. The
 * submitted email, new password and code are sent in a reset request. On success a confirmation
 * message is shown and the page moves to email login. On failure the error is logged and a message
 * built from the code and text is shown, and the page stays open. Going back from the fragment
 * also moves to email login.
 */
package com.sf.sdk.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.sf.sdk.account.EmailVerifyFragment;
import com.sf.sdk.api.UserApi;
import com.sf.sdk.callback.ResultCallback;
import com.sf.sdk.lifecycle.BaseActivity;
import com.sf.sdk.log.LogManager;
import com.sf.sdk.login.FragmentHelper;
import com.sf.sdk.util.ErrorMessages;
import com.sf.sdk.util.UiUtils;

/**
 * The reset account password activity.
 */
public class ResetPasswordPage extends BaseActivity implements EmailVerifyFragment.ResetPasswordListener {

    private String email;
    private String password;
    private String code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fragment
        EmailVerifyFragment actionFragment = (EmailVerifyFragment) createFragment(EmailVerifyFragment.class);
        actionFragment.setAction("reset_password");
        if (savedInstanceState == null) {
            addFragment(actionFragment);
        }
    }

    @Override
    public void onClose() {
        finish();
    }

    /**
     * The values are kept in fields that submitReset reads when it builds the request.
     */
    @Override
    public void onSubmit(String email, String password, String verifyCode) {
        // Verify the email info
        this.email = email;
        this.password = password;
        this.code = verifyCode;

        // Reset the password
        submitReset();
    }

    @Override
    public void onBack() {
        goToLogin();
    }

    private void submitReset() {
        showLoadingDialog();
        // Unlike the other pages, the success result is not read here; only the completion
        // matters.
        UserApi.resetPassword(this.email, this.password, code, new ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                ResetPasswordPage.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissDialog();
                        UiUtils.showMessage(activity, "R.string.sf_reset_password_success");
                        goToLogin();
                    }
                });
            }

            @Override
            public void onFailed(final int code, final String message) {
                LogManager.error("SFSDK", "doReset failed. code:" + code + "; message:" + message);
                ResetPasswordPage.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissDialog();
                        // The shown text comes from ErrorMessages for this code, with the server
                        // message passed along.
                        UiUtils.showMessage(activity, ErrorMessages.getErrorMessage(code, message));
                    }
                });
            }
        });
    }

    /**
     * Opens LoginPage with sf.enter.email true under request code 8002, so it starts on email
     * login, then closes this page. Both onBack and a successful reset use it.
     */
    private void goToLogin() {
        Intent intent = new Intent(this, LoginPage.class);
        intent.putExtra("sf.enter.email", true);
        FragmentHelper.startActivityForResultCompat(this, intent, 8002);
        finish();
    }

    @Override
    public void onAttachFragment(FragmentManager fragmentManager, Fragment fragment) {
        // Attach the fragment
        if (fragment instanceof EmailVerifyFragment) {
            ((EmailVerifyFragment) fragment).setListener(this);
        }
    }

}
