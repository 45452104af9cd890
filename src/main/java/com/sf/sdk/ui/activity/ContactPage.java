/*
 * Shows either the gamer community fragment or the service center fragment, chosen by the
 * sf.enter.community boolean extra, which defaults to the service center. Callbacks from either
 * fragment close the page or open links in a browser. Contact links are first signed for the
 * current user; without a signed-in user, a not-logged-in message is shown instead.
 */
package com.sf.sdk.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.sf.sdk.account.GamerCommunityFragment;
import com.sf.sdk.account.ServiceCenterFragment;
import com.sf.sdk.core.SdkPlatform;
import com.sf.sdk.data.SFUser;
import com.sf.sdk.lifecycle.BaseActivity;
import com.sf.sdk.lifecycle.BaseDialogFragment;
import com.sf.sdk.login.SdkUtils;
import com.sf.sdk.util.UiUtils;

/**
 * The contact activity.
 */
public class ContactPage extends BaseActivity implements ServiceCenterFragment.ServiceCenterListener, GamerCommunityFragment.GamerCommunityListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Intent param
        Intent data = getIntent();
        boolean enterGroup = data.getBooleanExtra("sf.enter.community", false);
        // The first fragment is added only on a fresh start; after recreation, the restored one is
        // given its listener in onAttachFragment.
        if (savedInstanceState == null) {
            BaseDialogFragment fragment;
            if (enterGroup) {
                fragment = (GamerCommunityFragment) createFragment(GamerCommunityFragment.class);
            } else {
                fragment = (ServiceCenterFragment) createFragment(ServiceCenterFragment.class);
            }
            addFragment(fragment);
        }
    }

    @Override
    public void onClose() {
        finish();
    }

    @Override
    public void onLinkClick(String url) {
        // Open url
        SdkUtils.openBrowser(getApplication(), url);
    }

    @Override
    public void onContact(String url) {
        // Contact to customer service
        SFUser user = SdkPlatform.getInstance().getCurrentUser();
        if (user == null) {
            UiUtils.showMessage(activity, UiUtils.getStringByName(activity, "R.string.sf_user_not_login"));
        } else {
            // The incoming url is replaced by its signed form before it is opened.
            url = SdkUtils.buildSignedUrl(url, user);
            SdkUtils.openBrowser(getApplication(), url);
        }
    }

    /**
     * Whichever of the two fragments was added, including one restored by the system, gets this
     * activity as its listener.
     */
    @Override
    public void onAttachFragment(FragmentManager fragmentManager, Fragment fragment) {
        // Attach the fragment
        if (fragment instanceof ServiceCenterFragment) {
            ((ServiceCenterFragment) fragment).setListener(this);
        } else if (fragment instanceof GamerCommunityFragment) {
            ((GamerCommunityFragment) fragment).setListener(this);
        }
    }

}
