package com.sf.sdk.login;

import com.sf.sdk.lifecycle.FragmentWrapper;

/**
 * A platform login held by PlatformLoginManager by account type. It reports every outcome to
 * PlatformLoginManager's onLoginSuccess or onLoginFailed.
 */
public interface LoginPlugin {

    void login(FragmentWrapper wrapper);

    void logout(FragmentWrapper wrapper);
}
