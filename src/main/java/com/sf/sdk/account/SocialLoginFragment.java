/*
 * Shows the sign-in choice dialog and turns each button into a login through LoginHelper or a call
 * to the LoginListener. onCreateView hides each button whose method SdkSession does not allow.
 * Google, Facebook and visitor clicks go to loginWith with their type, while the email and close
 * buttons go straight to the listener. A successful login is passed on through onLoginSuccess, and
 * a failed one changes nothing on screen. The listener must be set with setListener beforehand, or
 * the clicks and results meant for it are dropped.
 */
package com.sf.sdk.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sf.sdk.callback.ResultCallback;
import com.sf.sdk.callback.CloseListener;
import com.sf.sdk.app.SdkSession;
import com.sf.sdk.data.SFUser;
import com.sf.sdk.lifecycle.BaseDialogFragment;
import com.sf.sdk.log.LogManager;
import com.sf.sdk.login.LoginHelper;
import com.sf.sdk.logintype.LoginTypes;
import com.sf.sdk.util.PackageUtils;
import com.sf.sdk.util.UiUtils;

public class SocialLoginFragment extends BaseDialogFragment {

    /**
     * Null until setListener runs; every use checks for null first.
     */
    private LoginListener listener;

    public void setListener(LoginListener listener) {
        this.listener = listener;
    }

    /**
     * Runs the login for the type chosen by the button. Success is forwarded to the listener, and
     * failure leaves the dialog as it is, so the user can tap again.
     */
    private void loginWith(final int loginType) {
        LoginHelper.loginByType(activity, loginType, true, new ResultCallback<SFUser>() {
            @Override
            public void onSuccess(SFUser user) {
                if (listener != null) {
                    listener.onLoginSuccess(user);
                }
            }

            @Override
            public void onFailed(int code, String message) {
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(UiUtils.getResourceIdByName(activity, "R.layout.sf_layout_social_login"), container, false);

        UiUtils.findViewByName(view, "R.id.sf_login_close").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onClose();
                }
            }
        });

        // The four buttons are locals, because once their listeners are set nothing here touches
        // them again.
        TextView googleButton = (TextView) UiUtils.findViewByName(view, "R.id.sf_login_with_google");
        TextView facebookButton = (TextView) UiUtils.findViewByName(view, "R.id.sf_login_with_facebook");
        TextView visitorButton = (TextView) UiUtils.findViewByName(view, "R.id.sf_login_with_visitor");
        TextView emailButton = (TextView) UiUtils.findViewByName(view, "R.id.sf_login_with_email");

        SdkSession sdkSession = SdkSession.getInstance();

        // Each method's availability comes from SdkSession, and a method that is not allowed is
        // removed from the layout with GONE.
        if (sdkSession.isGoogleLoginAllowed()) {
            googleButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    loginWith(3);
                }
            });
        } else {
            googleButton.setVisibility(View.GONE);
        }

        if (sdkSession.isFacebookLoginAllowed()) {
            facebookButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // 需要客户端安装了Facebook应用
                    if (!PackageUtils.isAnyInstalled(activity, LoginTypes.facebookPackages)) {
                        // A Facebook login is only attempted when one of the known Facebook
                        // packages is installed. Otherwise the user gets a message and nothing is
                        // sent to LoginHelper.
                        UiUtils.showMessage(activity, "R.string.sf_facebook_not_installed");
                        LogManager.error("SFSDK", "Facebook link failed. The facebook app is not installed.");
                        return;
                    }
                    loginWith(4);
                }
            });
        } else {
            facebookButton.setVisibility(View.GONE);
        }

        // Visitor login goes through the same loginWith path as the social logins, with type 1.
        if (sdkSession.isVisitorLoginAllowed()) {
            visitorButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    loginWith(1);
                }
            });
        } else {
            visitorButton.setVisibility(View.GONE);
        }

        if (sdkSession.isEmailLoginEnabled()) {
            // The email entry is underlined only when it is shown.
            underline(emailButton);

            emailButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onEmailLogin();
                    }
                }
            });
        } else {
            emailButton.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Host callbacks: onLoginSuccess receives the user from a finished login, onEmailLogin reports
     * the email button tap, and onClose comes from CloseListener.
     */
    public interface LoginListener extends CloseListener {
        void onLoginSuccess(SFUser user);

        void onEmailLogin();
    }

}
