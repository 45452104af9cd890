/*
 * A mutable profile holder filled through setters and read through getters, with no checks on any
 * value it is given.
 */
package com.sf.sdk.data;

/**
 * The player's profile on the third-party platform of the current account.
 */
public class SFProfile {

    /**
     * An int, so it reads 0 until setAccountType is called; the class gives its values no meaning
     * of its own.
     */
    private int accountType;
    private String accountId;
    private String name;
    private String email;
    private String picture;
    /**
     * Set apart from picture and null until setPictureSize, so a profile can carry a picture with
     * no known size; SFSize's fields are final, so a new size replaces the object rather than
     * changing it.
     */
    private SFSize pictureSize;

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public void setAccountType(int accountType) {
        this.accountType = accountType;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public void setPictureSize(SFSize pictureSize) {
        this.pictureSize = pictureSize;
    }

    public int getAccountType() {
        return accountType;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getPicture() {
        return picture;
    }

    public SFSize getPictureSize() {
        return pictureSize;
    }
}
