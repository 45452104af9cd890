/*
 * Chooses the first login fragment and routes between login screens. When the sf.enter.email extra
 * is false and social login is enabled, the page starts on visitor tips in guest-only mode and on
 * the social list otherwise; in every other case it starts on email login. Linking, password reset
 * and registration open their pages with request codes 8001, 8004 and 8003 and close this one. A
 * successful login sets RESULT_OK, opens the link page in visitor mode for account type 1, and
 * finishes shortly after.
 */
package com.sf.sdk.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.sf.sdk.account.EmailLoginFragment;
import com.sf.sdk.account.SocialLoginFragment;
import com.sf.sdk.account.VisitorTipsFragment;
import com.sf.sdk.app.SdkSession;
import com.sf.sdk.core.SdkPlatform;
import com.sf.sdk.data.SFUser;
import com.sf.sdk.lifecycle.BaseActivity;
import com.sf.sdk.lifecycle.BaseDialogFragment;
import com.sf.sdk.login.FragmentHelper;

/**
 * The login activity.
 */
public class LoginPage extends BaseActivity implements VisitorTipsFragment.VisitorTipsListener, SocialLoginFragment.LoginListener, EmailLoginFragment.LoginListener {

    /**
     * Records which fragment came first, so onEmailLogin and onSocialLogin know whether to pop
     * back to it or push the other fragment.
     */
    private boolean enterByEmail;
    private SocialLoginFragment quickFragment;
    private EmailLoginFragment emailFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fragment
        VisitorTipsFragment tipsFragment = (VisitorTipsFragment) createFragment(VisitorTipsFragment.class);
        tipsFragment.setLinked(false);

        quickFragment = (SocialLoginFragment) createFragment(SocialLoginFragment.class);
        emailFragment = (EmailLoginFragment) createFragment(EmailLoginFragment.class);
        // Intent param
        Intent data = getIntent();
        enterByEmail = data.getBooleanExtra("sf.enter.email", false);
        if (savedInstanceState == null) {
            BaseDialogFragment fragment = null;
            if (!enterByEmail && SdkSession.getInstance().isSocialLoginEnabled()) {
                if (SdkPlatform.getInstance().isGuestOnly()) {
                    addFragment(tipsFragment);
                    // The early return skips the shared addFragment below, so only the tips
                    // fragment is added.
                    return;
                }
                // The default login type is quick login type
                fragment = quickFragment;
            } else {
                fragment = emailFragment;
            }
            addFragment(fragment);
        }
    }

    @Override
    public void onClose() {
        finish();
    }

    @Override
    public void onLinkAccount() {
        // Link the email account
        Intent intent = new Intent(this, LinkPage.class);
        // false makes LinkPage open on its social link list rather than the visitor tips.
        intent.putExtra("sf.enter.visitor", false);
        FragmentHelper.startActivityForResultCompat(this, intent, 8001);
        finish();
    }

    @Override
    public void onSwitchAccount() {
        // Show the quick login type
        addFragment(quickFragment);
    }

    /**
     * When the page started on email login, the social fragment was pushed on top of it, so
     * popping returns to email; otherwise the email fragment is pushed.
     */
    @Override
    public void onEmailLogin() {
        // Show the email login type
        if (enterByEmail) {
            fragmentManager.popBackStack();
        } else {
            addFragment(emailFragment);
        }
    }

    @Override
    public void onForgetPassword() {
        FragmentHelper.startActivityForResultCompat(this, new Intent(this, ResetPasswordPage.class), 8004);
        finish();
    }

    @Override
    public void onCreateAccount() {
        // Show the register activity
        FragmentHelper.startActivityForResultCompat(this, new Intent(this, RegisterPage.class), 8003);
        finish();
    }

    /**
     * Mirrors onEmailLogin: when the page started on the social fragment, popping returns to it,
     * and when it started on email, the social fragment is pushed.
     */
    @Override
    public void onSocialLogin() {
        // Show the social login type
        if (enterByEmail) {
            addFragment(quickFragment);
        } else {
            fragmentManager.popBackStack();
        }
    }

    @Override
    public void onLoginSuccess(SFUser user) {
        if (user.getAccountType() == 1) {
            // Account is guest
            Intent intent = new Intent(this, LinkPage.class);
            intent.putExtra("sf.enter.visitor", true);
            FragmentHelper.startActivityForResultCompat(this, intent, 8001);
        }
        // The result is set first, and finish is posted 100 ms later on the window's decor view
        // instead of being called at once.
        setResult(RESULT_OK);
        getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 100);
    }

    @Override
    public void onAttachFragment(FragmentManager fragmentManager, Fragment fragment) {
        // Attach the fragment
        if (fragment instanceof VisitorTipsFragment) {
            ((VisitorTipsFragment) fragment).setListener(this);
        } else if (fragment instanceof SocialLoginFragment) {
            ((SocialLoginFragment) fragment).setListener(this);
        } else if (fragment instanceof EmailLoginFragment) {
            ((EmailLoginFragment) fragment).setListener(this);
        }
    }

}
