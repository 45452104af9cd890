package com.sf.sdk.model;

import androidx.annotation.Nullable;

import com.sf.sdk.data.SFSize;

/**
 * <p>Description: 商品信息</p>
 */
public class ProductInfo {

    @Nullable
    private String name;

    private int type;

    @Nullable
    private String imageUrl;

    @Nullable
    private String productId;

    @Nullable
    private String description;

    @Nullable
    private String extra;

    /**
     * Not marked nullable, but nothing assigns it until setSize is called.
     */
    private SFSize size;

    @Nullable
    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    @Nullable
    public String getImageUrl() {
        return imageUrl;
    }

    @Nullable
    public String getProductId() {
        return productId;
    }

    @Nullable
    public String getDescription() {
        return description;
    }

    @Nullable
    public String getExtra() {
        return extra;
    }

    /**
     * 商品项尺寸
     *
     * @return 返回宽高大小
     */
    public SFSize getSize() {
        return size;
    }

    public void setName(@Nullable String name) {
        this.name = name;
    }

    public void setImageUrl(@Nullable String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setProductId(@Nullable String productId) {
        this.productId = productId;
    }

    public void setDescription(@Nullable String description) {
        this.description = description;
    }

    public void setExtra(@Nullable String extra) {
        this.extra = extra;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setSize(SFSize size) {
        this.size = size;
    }

    // A platform login's account is held in the fields its readers (platform login and bind, the
    // profile query) take it from: account id in name, display name in description, email in
    // imageUrl, avatar in extra, and the platform token in productId, which nothing reads yet.

    public void setAccountId(@Nullable String accountId) {
        this.name = accountId;
    }

    public void setAvatarUrl(@Nullable String avatarUrl) {
        this.extra = avatarUrl;
    }

    public void setDisplayName(@Nullable String displayName) {
        this.description = displayName;
    }

    public void setEmail(@Nullable String email) {
        this.imageUrl = email;
    }

    public void setToken(@Nullable String token) {
        this.productId = token;
    }

}
