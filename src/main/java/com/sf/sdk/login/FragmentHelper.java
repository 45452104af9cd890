package com.sf.sdk.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.sf.sdk.lifecycle.BaseActivity;
import com.sf.sdk.lifecycle.PlatformLifecycleFragment;
import com.sf.sdk.lifecycle.SupportLifecycleFragment;
import com.sf.sdk.util.UiUtils;

/**
 * Fragment and page helpers shared by the account pages.
 */
public abstract class FragmentHelper {

    /**
     * Returns the fragment already added under tag, so a recreated page keeps its restored one,
     * or a new instance of fragmentClazz.
     */
    public static Fragment findOrCreateFragment(Class fragmentClazz, FragmentActivity activity, String tag) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
        if (fragment == null) {
            try {
                fragment = (Fragment) fragmentClazz.getDeclaredConstructor().newInstance();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return fragment;
    }

    /**
     * Shows fragment in the page's container over the one shown now. Only a fragment shown over
     * another goes on the back stack, so popBackStack returns to the one before and never empties
     * the page. Hiding rather than replacing keeps the page's lifecycle fragment in the container.
     */
    public static void switchFragment(BaseActivity activity, Fragment fragment) {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        boolean covers = false;
        for (Fragment shown : fragmentManager.getFragments()) {
            if (shown != fragment && shown.getView() != null && !shown.isHidden()) {
                transaction.hide(shown);
                covers = true;
            }
        }
        if (fragment.isAdded()) {
            transaction.show(fragment);
        } else {
            transaction.add(activity.getContainerId(), fragment, fragment.getClass().getCanonicalName());
        }
        if (covers) {
            transaction.addToBackStack(null);
        }
        transaction.commitAllowingStateLoss();
    }

    /**
     * Starts the page through the activity's lifecycle fragment when it has one, so the result
     * also reaches the fragment's dispatcher.
     */
    public static void startActivityForResultCompat(Activity activity, Intent intent, int requestCode) {
        if (activity instanceof FragmentActivity) {
            SupportLifecycleFragment.launchForResult((FragmentActivity) activity, intent, requestCode);
        } else {
            PlatformLifecycleFragment.launchForResult(activity, intent, requestCode);
        }
    }

    /**
     * True, after a toast of the named string, when the field is empty.
     */
    public static boolean checkEmptyAndToast(Context context, EditText field, String messageName) {
        if (TextUtils.isEmpty(field.getText())) {
            UiUtils.showMessage(context, messageName);
            return true;
        }
        return false;
    }
}
