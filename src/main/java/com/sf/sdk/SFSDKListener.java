package com.sf.sdk;

import com.sf.sdk.data.SFOrder;
import com.sf.sdk.data.SFUser;

/**
 * The game's listener for the SDK's init, account, payment and exit events. Failures carry an SDK
 * error code and a message.
 */
public interface SFSDKListener {

    void onInitSuccess();

    void onInitFailed(int code, String message);

    void onLoginSuccess(SFUser user);

    void onLoginFailed(int code, String message);

    void onLinkSuccess(SFUser user);

    void onLinkFailed(int code, String message);

    void onPaymentSuccess(SFOrder order);

    void onPaymentFailed(int code, String message);

    void onLogout();

    /**
     * The current account was deleted; it is no longer logged in.
     */
    void onDeleted();

    /**
     * The game reported a role exit (role data type 4).
     */
    void onExitGame();
}
