/*
 * Holds one share request as a mutable bean, set through setters and read through getters, with no
 * defaults or checks of its own. Which fields matter depends on shareType, and that choice is made
 * by whoever reads the object, not here. Every field stays null until its setter is called.
 */
package com.sf.sdk.data;

import android.net.Uri;

import java.util.List;

/**
 * What to share and where. shareType is a MIME type: "text/plain" shares the title, text and URL;
 * other types share the files in shareUris. sharePlatform is the target app's package name.
 */
public class SFShareContent {

    /**
     * Null until set; the class does not fall back to "text/plain" when no type is given.
     */
    private String shareType;
    private String sharePlatform;
    private String shareTitle;
    private String shareContent;
    private String shareUrl;
    /**
     * Stored and returned as the same reference passed to setShareUris, so changes the caller
     * makes to that list afterwards show through getShareUris.
     */
    private List<Uri> shareUris;
    private String shareHashtag;
    private String pageId;
    private String placeId;

    public String getPageId() {
        return pageId;
    }

    public String getPlaceId() {
        return placeId;
    }

    public String getShareContent() {
        return shareContent;
    }

    public String getShareHashtag() {
        return shareHashtag;
    }

    public String getSharePlatform() {
        return sharePlatform;
    }

    public String getShareTitle() {
        return shareTitle;
    }

    public String getShareType() {
        return shareType;
    }

    public List<Uri> getShareUris() {
        return shareUris;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareType(String shareType) {
        this.shareType = shareType;
    }

    public void setSharePlatform(String sharePlatform) {
        this.sharePlatform = sharePlatform;
    }

    public void setShareTitle(String shareTitle) {
        this.shareTitle = shareTitle;
    }

    public void setShareContent(String shareContent) {
        this.shareContent = shareContent;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public void setShareUris(List<Uri> shareUris) {
        this.shareUris = shareUris;
    }

    public void setShareHashtag(String shareHashtag) {
        this.shareHashtag = shareHashtag;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public void setPlaceId(String placeId) {
        this.placeId = placeId;
    }
}
