/*
 * Runs after a failed SDK init and reports it through SdkPlatform.notifyInitFailed. If login() was
 * called during init, it clears that pending flag and reports a login failure with the same code
 * and message.
 */
package com.sf.sdk.core;

class InitFailedTask implements Runnable {
    final InitCallback callback;
    final int code;
    final String message;

    InitFailedTask(InitCallback callback, int code, String message) {
        this.callback = callback;
        this.code = code;
        this.message = message;
    }

    public void run() {
        callback.platform.notifyInitFailed(code, message);
        if (callback.platform.loginPending) {
            callback.platform.loginPending = false;
            if (callback.listener != null) {
                callback.listener.onLoginFailed(code, message);
            }
        }
    }
}
