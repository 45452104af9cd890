/*
 * Lets the signed-in player link their account, starting from the visitor tips fragment or the
 * social link list depending on the sf.enter.visitor extra. From the tips the player can switch
 * account or open the link list, and the list can open an email-verification fragment set to
 * link_email. The submitted email, password and code are kept in fields and sent as an upgrade
 * request. On success the page pops back, marks the list linked, saves the email credentials
 * locally and passes the updated user to the platform; on failure it logs the error and reports it
 * to the platform.
 */
package com.sf.sdk.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.sf.sdk.account.EmailVerifyFragment;
import com.sf.sdk.account.SocialLinkFragment;
import com.sf.sdk.account.VisitorTipsFragment;
import com.sf.sdk.analytics2.AnalyticsManager;
import com.sf.sdk.api.UserApi;
import com.sf.sdk.callback.ResultCallback;
import com.sf.sdk.core.SdkPlatform;
import com.sf.sdk.data.SFUser;
import com.sf.sdk.lifecycle.BaseActivity;
import com.sf.sdk.log.LogManager;
import com.sf.sdk.model.LinkRequest;
import com.sf.sdk.store.AccountStore;
import com.sf.sdk.util.UiUtils;

/**
 * The link the player's account activity.
 */
public class LinkPage extends BaseActivity implements VisitorTipsFragment.VisitorTipsListener, SocialLinkFragment.LinkListener, EmailVerifyFragment.EmailVerifyListener {

    private VisitorTipsFragment tipsFragment;
    private SocialLinkFragment linkFragment;
    private EmailVerifyFragment actionFragment;

    private String email;
    private String password;
    private String code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fragment
        tipsFragment = (VisitorTipsFragment) createFragment(VisitorTipsFragment.class);
        // The tips fragment gets true here, while LoginPage passes false to its own copy.
        tipsFragment.setLinked(true);

        linkFragment = (SocialLinkFragment) createFragment(SocialLinkFragment.class);
        actionFragment = (EmailVerifyFragment) createFragment(EmailVerifyFragment.class);
        actionFragment.setAction("link_email");
        // Intent param
        Intent data = getIntent();
        boolean visitorTip = data.getBooleanExtra("sf.enter.visitor", false);
        if (savedInstanceState == null) {
            if (visitorTip) {
                addFragment(tipsFragment);
            } else {
                addFragment(linkFragment);
            }
        }
    }

    @Override
    public void onClose() {
        finish();
    }

    @Override
    public void onSwitchAccount() {
        // Switching is handed to the platform with this activity, and then the page closes.
        SdkPlatform.getInstance().switchAccount(this);
        finish();
    }

    @Override
    public void onLinkAccount() {
        // Show the social link list
        addFragment(linkFragment);
    }

    @Override
    public void onEmailLink() {
        // Show the email link fragment
        addFragment(actionFragment);
    }

    /**
     * The values are kept in fields because the success callback later reads email and password to
     * save the account.
     */
    @Override
    public void onSubmit(String email, String password, String verifyCode) {
        // Verify the email info
        this.email = email;
        this.password = password;
        this.code = verifyCode;

        submitLink();
    }

    private void submitLink() {
        SFUser user = SdkPlatform.getInstance().getCurrentUser();
        if (user == null) {
            UiUtils.showMessage(this, "R.string.sf_user_not_login");
        } else {
            showLoadingDialog();
            // Analytics records the start of the link before the request is sent. The same value 2
            // is passed to markLinked on success.
            AnalyticsManager.getInstance().notifyLinkBegin(2, user);
            UserApi.upgradeAccount(user, email, password, code, new ResultCallback() {
                public void handleSuccess(final SFUser data) {
                    LinkPage.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissDialog();
                            // The top back-stack entry is popped and the list marked linked only
                            // while the link fragment is still added; otherwise the page goes
                            // straight to saving.
                            if (linkFragment != null && linkFragment.isAdded()) {
                                fragmentManager.popBackStack();
                                linkFragment.markLinked(2);
                            }
                            // Save to local store
                            AccountStore.saveEmailAccount(new LinkRequest(email, password));

                            SdkPlatform.getInstance().handleLinkSuccess(data);
                        }
                    });
                }

                @Override
                public void onFailed(final int code, final String message) {
                    // On failure the page stays open with the loading dialog dismissed, and the
                    // platform gets the code and message.
                    LogManager.error("SFSDK", "Link account failed. code:" + code + "; message:" + message);
                    LinkPage.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissDialog();
                            SdkPlatform.getInstance().notifyLinkFailed(code, message);
                        }
                    });
                }

                @Override
                public void onSuccess(Object o) {
                    handleSuccess((SFUser) o);
                }
            });
        }
    }

    @Override
    public void onAttachFragment(FragmentManager fragmentManager, Fragment fragment) {
        // Attach the fragment
        if (fragment instanceof VisitorTipsFragment) {
            ((VisitorTipsFragment) fragment).setListener(this);
        } else if (fragment instanceof SocialLinkFragment) {
            ((SocialLinkFragment) fragment).setListener(this);
        } else if (fragment instanceof EmailVerifyFragment) {
            ((EmailVerifyFragment) fragment).setListener(this);
        }
    }

}
