package com.sf.sdk.data;

/**
 * One account type linked to the current user, as listed by the user detail request.
 */
public class SFAccount {

    private String name;
    private int accountType;
    private int newAccount;

    public int getAccountType() {
        return accountType;
    }

    public void setAccountType(int accountType) {
        this.accountType = accountType;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNewAccount(int newAccount) {
        this.newAccount = newAccount;
    }

    public String getName() {
        return name;
    }

    public int getNewAccount() {
        return newAccount;
    }
}
