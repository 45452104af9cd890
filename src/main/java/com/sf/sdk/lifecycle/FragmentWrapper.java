/*
 * Wraps either a framework android.app.Fragment or an androidx Fragment behind one API. Each
 * constructor sets one field and leaves the other null, and each method uses the support fragment
 * when it is present, otherwise the platform one. getDispatcher returns a lifecycle fragment's own
 * dispatcher when the wrapped fragment is one. Otherwise it returns a dispatcher owned by the
 * wrapper, which no fragment callback feeds.
 */
package com.sf.sdk.lifecycle;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;

public final class FragmentWrapper {

    private Fragment platformFragment;
    private androidx.fragment.app.Fragment supportFragment;
    private LifecycleDispatcher dispatcher;

    public FragmentWrapper(Fragment fragment) {
        platformFragment = fragment;
    }

    public Activity getActivity() {
        if (supportFragment != null) {
            return supportFragment.getActivity();
        }
        // Reached only when the support field is null, so a null passed to either constructor
        // makes this throw NullPointerException.
        return platformFragment.getActivity();
    }

    public FragmentWrapper(androidx.fragment.app.Fragment fragment) {
        supportFragment = fragment;
    }

    public void startActivityForResult(Intent intent, int requestCode) {
        if (supportFragment != null) {
            supportFragment.startActivityForResult(intent, requestCode);
        } else {
            platformFragment.startActivityForResult(intent, requestCode);
        }
    }

    public Fragment getPlatformFragment() {
        return platformFragment;
    }

    public androidx.fragment.app.Fragment getSupportFragment() {
        return supportFragment;
    }

    public LifecycleDispatcher getDispatcher() {
        // An SDK lifecycle fragment's dispatcher is the one its pause, resume, destroy and result
        // callbacks feed, so it is preferred.
        if (supportFragment instanceof SupportLifecycleFragment) {
            return ((SupportLifecycleFragment) supportFragment).getDispatcher();
        } else {
            if (platformFragment instanceof PlatformLifecycleFragment) {
                return ((PlatformLifecycleFragment) platformFragment).getDispatcher();
            }
        }

        // The fallback is created once and reused by later calls. Nothing in this class dispatches
        // events to it.
        if (dispatcher == null) {
            dispatcher = new LifecycleDispatcher();
        }

        return dispatcher;
    }

    /**
     * Active means the fragment is neither being removed nor detached.
     */
    public boolean isActive() {
        if (supportFragment != null) {
            return !supportFragment.isRemoving() && !supportFragment.isDetached();
        } else {
            return !platformFragment.isRemoving() && !platformFragment.isDetached();
        }
    }
}
