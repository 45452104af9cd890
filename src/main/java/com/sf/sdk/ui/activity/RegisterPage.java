/*
 * Registers a new email account through an email-verification fragment set to the register action.
 * The submitted email, password and code are sent with the device id in a register request. On
 * success the page finishes, saves the email credentials locally and passes the new user to the
 * platform as a login. On failure it logs the error and reports a login failure. The fragment can
 * also send the player to the login page in email mode.
 */
package com.sf.sdk.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.sf.sdk.account.EmailVerifyFragment;
import com.sf.sdk.api.UserApi;
import com.sf.sdk.callback.ResultCallback;
import com.sf.sdk.core.SdkPlatform;
import com.sf.sdk.data.SFUser;
import com.sf.sdk.lifecycle.BaseActivity;
import com.sf.sdk.log.LogManager;
import com.sf.sdk.login.FragmentHelper;
import com.sf.sdk.model.LinkRequest;
import com.sf.sdk.store.AccountStore;
import com.sf.sdk.util.DeviceUtils;

/**
 * The register account activity.
 */
public class RegisterPage extends BaseActivity implements EmailVerifyFragment.RegisterListener {

    private EmailVerifyFragment actionFragment;
    private String email;
    private String password;
    private String code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fragment
        actionFragment = (EmailVerifyFragment) createFragment(EmailVerifyFragment.class);
        actionFragment.setAction("register");
        // The fragment is added only on a fresh start; a restored fragment gets its listener again
        // in onAttachFragment.
        if (savedInstanceState == null) {
            addFragment(actionFragment);
        }
    }

    @Override
    public void onClose() {
        finish();
    }

    /**
     * The values are stored in fields because the success callback reads email and password after
     * the request completes.
     */
    @Override
    public void onSubmit(String email, String password, String verifyCode) {
        // Verify the email info
        this.email = email;
        this.password = password;
        this.code = verifyCode;

        submitRegister();
    }

    /**
     * Both callbacks post their UI work to the main thread through runOnUiThread.
     */
    private void submitRegister() {
        // Show loading dialog
        showLoadingDialog();
        // Register new account
        UserApi.register(this.email, this.password, code, DeviceUtils.getDeviceId(),
                new ResultCallback() {
                    public void handleSuccess(final SFUser data) {
                        RegisterPage.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissDialog();
                                // finish only schedules the close, so the credentials are still
                                // saved and the platform notified in this same runnable.
                                finish();
                                // Save to local store
                                AccountStore.saveEmailAccount(new LinkRequest(email, password));

                                SdkPlatform.getInstance().handleLogin(data);
                            }
                        });
                    }

                    @Override
                    public void onFailed(final int code, final String message) {
                        LogManager.error("SFSDK", "Register failed. code:" + code + "; message:" + message);
                        RegisterPage.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissDialog();
                                // A register failure reaches the platform as a login failure, with
                                // the same code and message.
                                SdkPlatform.getInstance().notifyLoginFailed(code, message);
                            }
                        });
                    }

                    @Override
                    public void onSuccess(Object o) {
                        handleSuccess((SFUser) o);
                    }
                });
    }

    @Override
    public void onGoToLogin() {
        // Go to the login activity
        Intent intent = new Intent(this, LoginPage.class);
        // true makes LoginPage start on the email login fragment; 8002 is the request code passed
        // with it.
        intent.putExtra("sf.enter.email", true);
        FragmentHelper.startActivityForResultCompat(this, intent, 8002);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (actionFragment != null) {
            // The kept fragment's listener is cleared on destroy. The cast picks the
            // EmailVerifyListener overload of setListener for the null argument.
            actionFragment.setListener((EmailVerifyFragment.EmailVerifyListener) null);
        }
    }

    @Override
    public void onAttachFragment(FragmentManager fragmentManager, Fragment fragment) {
        // Attach the fragment
        if (fragment instanceof EmailVerifyFragment) {
            ((EmailVerifyFragment) fragment).setListener(this);
        }
    }

}
