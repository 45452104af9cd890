package com.sf.sdk.logintype;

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
        this.put(1, "Visitor");
        this.put(2, "Email");
        this.put(3, "Google");
        this.put(4, "Facebook");
    } };

    public static String getTypeName(int type) {
        return (String) LoginTypes.typeNames.get(type);
    }
}
