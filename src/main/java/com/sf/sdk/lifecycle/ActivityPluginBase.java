package com.sf.sdk.lifecycle;

import android.content.Intent;

/**
 * A LifecycleListener with empty methods, for plug-ins that need only some of the host's
 * callbacks. Subclasses override onDestroy, which the destroy callback calls.
 */
public abstract class ActivityPluginBase implements LifecycleListener {

    @Override
    public void onLifecyclePause() {
    }

    @Override
    public void onLifecycleResume() {
    }

    @Override
    public void onLifecycleDestroy() {
        onDestroy();
    }

    public void onDestroy() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
