/*
 * Mutable holder for one friend's id, name, picture and picture size. The fields are filled
 * through setters and read through getters with no validation, and the pictureSize object is
 * stored by reference.
 */
package com.sf.sdk.data;

/**
 * A Facebook friend of the player who also uses the game.
 */
public class SFFriend {

    private String id;
    private String name;
    private String picture;
    private SFSize pictureSize;

    public void setId(String id) {
        this.id = id;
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

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPicture() {
        return picture;
    }

    public SFSize getPictureSize() {
        return pictureSize;
    }
}
