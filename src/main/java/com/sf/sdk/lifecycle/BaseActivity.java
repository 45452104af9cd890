/*
 * Base FragmentActivity that inflates a shared fragment-container layout, looking up resources by
 * name through UiUtils, and hosts SDK fragments in that container through FragmentHelper. onCreate
 * attaches a SupportLifecycleFragment that shares this activity's LifecycleDispatcher, so
 * listeners registered on it hear pause, resume, destroy and activity-result events.
 * onActivityResult also forwards results to the same dispatcher. The activity tracks one progress
 * dialog at a time through showDialog and dismissDialog.
 */
package com.sf.sdk.lifecycle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentOnAttachListener;

import com.sf.sdk.dialog.ProgressDialog;
import com.sf.sdk.login.FragmentHelper;
import com.sf.sdk.login.SdkUtils;
import com.sf.sdk.util.UiUtils;

public abstract class BaseActivity extends FragmentActivity implements FragmentOnAttachListener {

    /**
     * At most one ProgressDialog is tracked; showDialog replaces whatever this holds.
     */
    private ProgressDialog loadingDialog;
    protected Activity activity;

    protected FragmentManager fragmentManager;

    protected LifecycleDispatcher lifecycleDispatcher;

    protected FrameLayout container;
    /**
     * Set in onCreate; SupportLifecycleFragment.getOrCreate reads it as the view to add its
     * fragment to.
     */
    protected int containerId;

    /**
     * The class's canonical name is passed as the fragment tag, so every call for the same class
     * uses the same tag.
     */
    protected Fragment createFragment(Class fragmentClazz) {
        return FragmentHelper.findOrCreateFragment(fragmentClazz, this, fragmentClazz.getCanonicalName());
    }

    protected void addFragment(Fragment fragment) {
        FragmentHelper.switchFragment(this, fragment);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
    }

    /**
     * Any existing dialog is dismissed and dropped before a new one is created, so two dialogs are
     * never tracked at once. Exceptions from creating or showing are printed and swallowed, and
     * the caller carries on.
     */
    protected void showDialog(boolean cancelable) {
        try {
            if (loadingDialog != null) {
                dismissDialog();
                loadingDialog = null;
            }
            loadingDialog = new ProgressDialog(this, cancelable);
            loadingDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getContainerId() {
        return containerId;
    }

    /**
     * Lazily created. SupportLifecycleFragment.getOrCreate calls this during onCreate, so the
     * activity and its lifecycle fragment end up sharing one instance.
     */
    public LifecycleDispatcher getLifecycleDispatcher() {
        if (lifecycleDispatcher == null) {
            lifecycleDispatcher = new LifecycleDispatcher();
        }
        return lifecycleDispatcher;
    }

    /**
     * Registered in onCreate and removed in onDestroy. It does nothing here, so subclasses
     * override it to react when a fragment attaches.
     */
    @Override
    public void onAttachFragment(FragmentManager fm, Fragment fragment) {

    }

    /**
     * The reference is kept after dismissing. showDialog clears it itself before making a new
     * dialog.
     */
    protected void dismissDialog() {
        try {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void showLoadingDialog() {
        showDialog(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After onCreate this is non-null, because SupportLifecycleFragment.getOrCreate asks for
        // it on both of its BaseActivity branches.
        if (lifecycleDispatcher != null) {
            lifecycleDispatcher.dispatchActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // Back finishes the whole activity, after any shared-element exit transition, instead of
        // popping a fragment.
        ActivityCompat.finishAfterTransition(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.activity = this;
        SdkUtils.hideSystemUi(getWindow());
        // The layout must be set before the container id is looked up and found below.
        setContentView(UiUtils.getResourceIdByName(this, "R.layout.sf_layout_fragment_container"));
        containerId = UiUtils.getResourceIdByName(this, "R.id.sf_base_container");
        container = (FrameLayout) findViewById(containerId);
        fragmentManager = getSupportFragmentManager();
        fragmentManager.addFragmentOnAttachListener(this);
        // Must run after containerId is set, since getOrCreate adds the fragment into that
        // container.
        SupportLifecycleFragment.getOrCreate(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the listener added in onCreate.
        fragmentManager.removeFragmentOnAttachListener(this);
    }
}
