package com.sf.sdk.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK server's order for a payment: its order id, the game's product id and the store product
 * id (realProductID) to buy.
 */
public class SFOrderResult {

    private String orderID;
    private String productID;
    private String realProductID;
    private String orderResult;

    public SFOrderResult() {
    }

    /**
     * Reads the form written by {@link #toJSONObject()}; a missing key stays null.
     */
    public SFOrderResult(JSONObject json) {
        this.orderID = json.optString("orderID", null);
        this.productID = json.optString("productID", null);
        this.realProductID = json.optString("realProductID", null);
        this.orderResult = json.optString("orderResult", null);
    }

    public String getOrderID() {
        return orderID;
    }

    public String getRealProductID() {
        return realProductID;
    }

    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }

    public void setOrderResult(String orderResult) {
        this.orderResult = orderResult;
    }

    public void setProductID(String productID) {
        this.productID = productID;
    }

    public void setRealProductID(String realProductID) {
        this.realProductID = realProductID;
    }

    public JSONObject toJSONObject() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("orderID", orderID);
        json.put("productID", productID);
        json.put("realProductID", realProductID);
        json.put("orderResult", orderResult);
        return json;
    }
}
