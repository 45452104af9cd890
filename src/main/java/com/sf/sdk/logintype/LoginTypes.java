/*
 * Static login-type lookups: three app package names and a map from AccountType ids to display
 * names.
 */
package com.sf.sdk.logintype;

import com.sf.sdk.config.AccountType;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class LoginTypes {

    public static final List facebookPackages = Arrays.asList(new String[]{
            "com.facebook.katana",
            "com.facebook.lite",
            "com.facebook.android"
    });

    // Login type ids mapped to their display names
    private static final Map typeNames = new HashMap() { {
        this.put(AccountType.Visitor, "Visitor");
        this.put(AccountType.Email, "Email");
        this.put(AccountType.Google, "Google");
        this.put(AccountType.Facebook, "Facebook");
    } };

    public static String getTypeName(int type) {
        // The int is boxed to Integer for the lookup, so AccountType.Email gives "Email"; a type
        // with no entry returns null.
        return (String) LoginTypes.typeNames.get(type);
    }
}
