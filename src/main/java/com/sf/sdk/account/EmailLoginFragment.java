/*
 * Shows an email-and-password login dialog and reports each user action to a host-supplied
 * LoginListener. The login button rejects empty fields, then submitLogin sends both values through
 * UserApi.login with an EmailLoginCallback. That callback moves its result onto the UI thread. On
 * success it dismisses the loading dialog, passes the user to SdkPlatform, stores the submitted
 * credentials in AccountStore and tells the listener. On failure it only dismisses the dialog and
 * reports to SdkPlatform. onResume refills both fields from the stored credentials, so the last
 * successful email login shows again.
 */
package com.sf.sdk.account;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.sf.sdk.analytics2.AnalyticsManager;
import com.sf.sdk.api.UserApi;
import com.sf.sdk.callback.ResultCallback;
import com.sf.sdk.callback.CloseListener;
import com.sf.sdk.core.SdkPlatform;
import com.sf.sdk.app.SdkSession;
import com.sf.sdk.data.SFUser;
import com.sf.sdk.lifecycle.BaseDialogFragment;
import com.sf.sdk.log.LogManager;
import com.sf.sdk.login.FragmentHelper;
import com.sf.sdk.model.LinkRequest;
import com.sf.sdk.store.AccountStore;
import com.sf.sdk.util.DeviceUtils;
import com.sf.sdk.util.UiUtils;

public class EmailLoginFragment extends BaseDialogFragment {

    /**
     * Assigned in onCreateView; submitLogin and onResume read them, so they rely on the view
     * having been created first.
     */
    private EditText usernameField;
    private EditText passwordField;
    /**
     * Package-private so the nested callback classes can reach it; it may be null, and every use
     * here checks for null first.
     */
    LoginListener listener;

    /**
     * Reads the fields once and gives these copies to the callback, so later edits to the fields
     * do not change what gets saved after success.
     */
    private void submitLogin() {
        showLoadingDialog();

        final String username = usernameField.getText().toString();
        String password = passwordField.getText().toString();

        // 2 is the email login type
        AnalyticsManager.getInstance().notifyLoginBegin(2);

        UserApi.login(username, password, DeviceUtils.getDeviceId(), new EmailLoginCallback(this, username, password));
    }

    public void setListener(LoginListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout and every view below are looked up by resource name through UiUtils; activity
        // comes from BaseDialogFragment.
        View view = inflater.inflate(UiUtils.getResourceIdByName(activity, "R.layout.sf_layout_email_login"), container, false);

        UiUtils.findViewByName(view, "R.id.sf_email_login_close").setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(listener != null) {
                    listener.onClose();
                }
            }
        });

        usernameField = (EditText) UiUtils.findViewByName(view, "R.id.sf_email_login_username");

        passwordField = (EditText) UiUtils.findViewByName(view, "R.id.sf_email_login_password");
        passwordField.setTypeface(Typeface.DEFAULT);

        TextView register = (TextView) UiUtils.findViewByName(view, "R.id.sf_email_create");
        underline(register);
        register.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(listener != null) {
                    listener.onCreateAccount();
                }
            }
        });

        TextView forgetBtn = (TextView) UiUtils.findViewByName(view, "R.id.sf_email_forget");
        underline(forgetBtn);
        forgetBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(listener != null) {
                    listener.onForgetPassword();
                }
            }
        });

        TextView link = (TextView) UiUtils.findViewByName(view, "R.id.sf_email_goto_social");
        underline(link);
        // When social login is off the link gets no click handler and GONE removes it from the
        // layout instead of leaving an empty gap.
        if(SdkSession.getInstance().isSocialLoginEnabled()) {
            link.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if(listener != null) {
                        listener.onSocialLogin();
                    }
                }
            });
        } else {
            link.setVisibility(View.GONE);
        }

        Button loginButton = (Button) UiUtils.findViewByName(view, "R.id.sf_email_btn_login");
        loginButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A true result ends the click before submitLogin. Username is checked first, so
                // with both fields empty only the email message is shown.
                if(FragmentHelper.checkEmptyAndToast(activity, usernameField, "R.string.sf_email_not_empty")) {
                    return;
                }

                if(FragmentHelper.checkEmptyAndToast(activity, passwordField, "R.string.sf_password_not_empty")) {
                    return;
                }

                submitLogin();
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        // Runs before super.onResume. When nothing is stored, or reading fails, getEmailAccount
        // returns null and the fields keep their text.
        LinkRequest last = AccountStore.getEmailAccount();
        if(last != null) {
            usernameField.setText(last.getEmail());
            passwordField.setText(last.getPassword());
        }

        super.onResume();
    }

    /**
     * Holds the fragment and the exact credentials that were submitted, so the success path saves
     * the values that actually logged in.
     */
    class EmailLoginCallback implements ResultCallback {

        final EmailLoginFragment fragment;
        final String username;
        final String password;

        EmailLoginCallback(EmailLoginFragment fragment, String username, String password) {
            this.fragment = fragment;
            this.username = username;
            this.password = password;
        }

        /**
         * Called from onSuccess; the UI work is posted with runOnUiThread because the result may
         * arrive on a request thread.
         */
        public void onUserReceived(final SFUser user) {
            fragment.activity.runOnUiThread(new LoginSuccessRunnable(this, user));
        }

        @Override
        public void onFailed(final int errCode, String errMsg) {
            // Logs on the calling thread before switching to the UI thread.
            LogManager.error("SFSDK", "Email login failed. code:" + errCode + "; message:" + errMsg);

            fragment.activity.runOnUiThread(new LoginFailureRunnable(this, errCode, errMsg));
        }

        class LoginSuccessRunnable implements Runnable {

            final EmailLoginCallback callback;
            final SFUser user;

            LoginSuccessRunnable(EmailLoginCallback callback, SFUser user) {
                this.callback = callback;
                this.user = user;
            }

            @Override
            public void run() {
                // Order: close the loading dialog, let the platform take the user, persist the
                // credentials, then notify the listener.
                callback.fragment.dismissDialog();
                SdkPlatform.getInstance().handleLogin(user);

                //callback.username and callback.password below may be different with fields
                AccountStore.saveEmailAccount(new LinkRequest(callback.username, callback.password));

                if(callback.fragment.listener != null) {
                    callback.fragment.listener.onLoginSuccess(user);
                }
            }
        }

        class LoginFailureRunnable implements Runnable {

            final EmailLoginCallback callback;
            final int code;
            final String message;

            LoginFailureRunnable(EmailLoginCallback callback, int code, String message) {
                this.callback = callback;
                this.code = code;
                this.message = message;
            }

            @Override
            public void run() {
                callback.fragment.dismissDialog();
                // Failures go only to SdkPlatform; the listener is not called.
                SdkPlatform.getInstance().notifyLoginFailed(code, message);
            }
        }

        @Override
        public void onSuccess(Object o) {
            // Casts the untyped result, so any payload that is not an SFUser throws
            // ClassCastException here.
            onUserReceived((SFUser) o);
        }
    }

    /**
     * onClose, inherited from CloseListener, serves the close button; the other methods match the
     * remaining links and the success path.
     */
    public interface LoginListener extends CloseListener {
        void onLoginSuccess(SFUser user);
        void onForgetPassword();
        void onCreateAccount();
        void onSocialLogin();
    }
}
