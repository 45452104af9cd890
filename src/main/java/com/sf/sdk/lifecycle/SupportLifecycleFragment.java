/*
 * Headless androidx fragment added once per FragmentActivity under its canonical class name as
 * tag. It forwards its pause, resume, destroy and activity-result callbacks to a
 * LifecycleDispatcher. BaseActivity.onCreate calls getOrCreate, and for a BaseActivity the
 * fragment uses the activity's dispatcher whether it is newly added or found already attached.
 * launchForResult starts activities through this fragment, so results come back here and out to
 * the listeners.
 */
package com.sf.sdk.lifecycle;

import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public class SupportLifecycleFragment extends Fragment {

    /**
     * Null until getDispatcher or getOrCreate sets it. While it is null, the callbacks dispatch
     * nothing.
     */
    private LifecycleDispatcher dispatcher;

    public LifecycleDispatcher getDispatcher() {
        if (dispatcher == null) {
            dispatcher = new LifecycleDispatcher();
        }
        return dispatcher;
    }

    public static SupportLifecycleFragment getOrCreate(FragmentActivity activity) {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        // Looked up by tag, so repeated calls and restored fragments are reused instead of
        // duplicated.
        SupportLifecycleFragment lifecycleFragment = (SupportLifecycleFragment) fragmentManager.findFragmentByTag(SupportLifecycleFragment.class.getCanonicalName());
        if (lifecycleFragment == null) {
            lifecycleFragment = new SupportLifecycleFragment();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            if (activity instanceof BaseActivity) {
                BaseActivity baseActivity = (BaseActivity) activity;
                lifecycleFragment.dispatcher = baseActivity.getLifecycleDispatcher();
                // Placed in BaseActivity's container, whose id is set in onCreate before
                // getOrCreate is called.
                transaction.add(baseActivity.getContainerId(), lifecycleFragment, SupportLifecycleFragment.class.getCanonicalName());
            } else {
                transaction.add(android.R.id.content, lifecycleFragment, SupportLifecycleFragment.class.getCanonicalName());
            }
            // commitAllowingStateLoss tolerates state that was already saved.
            // executePendingTransactions attaches the fragment at once, so it can be found by tag
            // before this method returns.
            transaction.commitAllowingStateLoss();
            fragmentManager.executePendingTransactions();
        } else if (activity instanceof BaseActivity) {
            // A fragment restored with a recreated activity shares that activity's dispatcher too.
            lifecycleFragment.dispatcher = ((BaseActivity) activity).getLifecycleDispatcher();
        }
        return lifecycleFragment;
    }

    public static void launchForResult(FragmentActivity activity, Intent intent, int requestCode) {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        SupportLifecycleFragment lifecycleFragment = (SupportLifecycleFragment) fragmentManager.findFragmentByTag(SupportLifecycleFragment.class.getCanonicalName());
        if (lifecycleFragment != null) {
            // Starting through the fragment routes the result to this class's onActivityResult and
            // so to the dispatcher.
            lifecycleFragment.startActivityForResult(intent, requestCode);
        } else {
            // With no lifecycle fragment attached, the result goes only to the activity's own
            // onActivityResult.
            activity.startActivityForResult(intent, requestCode);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (dispatcher != null) {
            dispatcher.dispatchActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (dispatcher != null) {
            // Because the dispatcher can be shared with a BaseActivity, this destroy empties the
            // listener list that activity uses as well.
            dispatcher.dispatchDestroy();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (dispatcher != null) {
            dispatcher.dispatchPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (dispatcher != null) {
            dispatcher.dispatchResume();
        }
    }
}
