/*
 * Holds a signed-in account's uid, names, token, role id, account type and new-account flag,
 * filled through a constructor or setters.
 */
package com.sf.sdk.data;

public class SFUser {

    private String uid;
    private String name;
    private String loginName;
    private String token;
    private String roleID;
    private int accountType;
    private boolean newAccount;

    public SFUser() {
    }

    /**
     * accountType and roleID are not set here, so they stay 0 and null until their setters run.
     * newAccount is an int flag where only 1 means true: 1 gives true, while 0, 2 or -1 give
     * false.
     */
    public SFUser(String uid, String name, String loginName, String token, int newAccount) {
        this.uid = uid;
        this.name = name;
        this.loginName = loginName;
        this.token = token;
        this.newAccount = newAccount == 1;
    }

    public int getAccountType() {
        return accountType;
    }

    public String getLoginName() {
        return loginName;
    }

    public String getName() {
        return name;
    }

    public String getRoleID() {
        return roleID;
    }

    public String getToken() {
        return token;
    }

    public String getUid() {
        return uid;
    }

    public boolean isNewAccount() {
        return newAccount;
    }

    public void setAccountType(int accountType) {
        this.accountType = accountType;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Uses the same int-to-boolean rule as the constructor: only the value 1 marks a new account.
     */
    public void setNewAccount(int newAccount) {
        this.newAccount = newAccount == 1;
    }

    public void setRoleID(String roleID) {
        this.roleID = roleID;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
