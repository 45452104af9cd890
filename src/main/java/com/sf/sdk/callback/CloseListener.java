/*
 * Callback for when the user closes a view.
 */
package com.sf.sdk.callback;

public interface CloseListener {
    void onClose();
}
