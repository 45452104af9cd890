/*
 * Fans lifecycle events out to registered LifecycleListener objects. A CopyOnWriteArrayList lets a
 * listener add or remove listeners while a dispatch loop is running, because each loop walks a
 * snapshot. addListener rejects a listener already present by equals. dispatchDestroy notifies
 * everyone and then empties the list, so listeners must register again afterwards.
 */
package com.sf.sdk.lifecycle;

import android.content.Intent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LifecycleDispatcher {

    /**
     * Raw type: the casts in the loops hold because addListener is the only place elements are
     * added.
     */
    private final List listeners = new CopyOnWriteArrayList();

    public void addListener(LifecycleListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void dispatchPause() {
        for (LifecycleListener listener : (List<LifecycleListener>) this.listeners) {
            listener.onLifecyclePause();
        }
    }

    public void dispatchActivityResult(int requestCode, int resultCode, Intent data) {
        for (LifecycleListener listener : (List<LifecycleListener>) this.listeners) {
            listener.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void removeListener(LifecycleListener listener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    public void dispatchDestroy() {
        for (LifecycleListener listener : (List<LifecycleListener>) this.listeners) {
            listener.onLifecycleDestroy();
        }
        // Runs only after every listener has been told of the destroy.
        listeners.clear();
    }

    public void dispatchResume() {
        for (LifecycleListener listener : (List<LifecycleListener>) this.listeners) {
            listener.onLifecycleResume();
        }
    }
}
