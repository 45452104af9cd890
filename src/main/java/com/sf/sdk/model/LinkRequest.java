package com.sf.sdk.model;

/**
 * The email and password of the last email account that logged in, registered or was linked.
 */
public class LinkRequest {

    private final String email;
    private final String password;

    public LinkRequest(String email, String password) {
        this.email = email;
        this.password = password;
    }

    public String getEmail() {
        return email;
    }

    public String getPassword() {
        return password;
    }
}
