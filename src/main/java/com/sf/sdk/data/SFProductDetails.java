/*
 * A mutable holder for one store product's details, filled field by field through setters and read
 * back through getters, with no parsing, checks or formatting of its own. The numeric price and
 * the display text in formattedPrice are set separately, and nothing here keeps them consistent
 * with each other or with currency.
 */
package com.sf.sdk.data;

/**
 * A store product with its price in the player's local currency.
 */
public class SFProductDetails {

    private String productId;
    private String productType;
    private String name;
    private String title;
    private String description;
    private String currency;
    /**
     * A primitive float, so it reads 0.0 until setPrice is called; unlike the String fields, no
     * null marks a missing price.
     */
    private float price;
    /**
     * The class never derives this text from price and currency, so it stays null unless
     * setFormattedPrice is called.
     */
    private String formattedPrice;

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setFormattedPrice(String formattedPrice) {
        this.formattedPrice = formattedPrice;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductType() {
        return productType;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getCurrency() {
        return currency;
    }

    public float getPrice() {
        return price;
    }

    public String getFormattedPrice() {
        return formattedPrice;
    }
}
