package com.sf.sdk.login;

import com.sf.sdk.lifecycle.FragmentWrapper;

/**
 * A platform login held by LoginManager2 by account type. It reports every outcome to
 * LoginManager2's onLoginSuccess or onLoginFailed.
 */
public interface LoginPlugin {

    void login(FragmentWrapper wrapper);

    void logout(FragmentWrapper wrapper);
}
