/*
 * Callbacks that LifecycleDispatcher calls for the host's pause, resume, destroy and
 * activity-result events.
 */
package com.sf.sdk.lifecycle;

import android.content.Intent;

public interface LifecycleListener {

    void onLifecyclePause();

    void onLifecycleResume();

    void onLifecycleDestroy();

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
