package com.sf.sdk.auth;

import com.sf.sdk.model.ProductInfo;

/**
 * Receives the platform account a login plug-in signed in, for a profile query, or why it could
 * not sign in.
 */
public interface LoginResultCallback {

    void onLoginFailed(int errorCode, String message);

    void onProfile(ProductInfo info);
}
