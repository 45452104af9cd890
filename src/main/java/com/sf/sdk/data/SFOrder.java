/*
 * Mutable order record that passes between the game, the server reply and a local cache. It can be
 * filled through setters or read from JSON by the second constructor. toJSONObject writes it back
 * using the same keys, including the nested SFOrderResult, so an order survives a round trip
 * through its cached form. formatPrice turns the integer price into a decimal string for display.
 */
package com.sf.sdk.data;

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A game order to pay for. The game fills in the product, role and price (in cents); the SDK adds
 * the server order (orderResult). orderTime, in ms, starts as the creation time and is reset on
 * the first successful payment; cached orders older than 7 days by it are dropped.
 */
public class SFOrder {

    private int payType;
    private int orderType;
    private String cpOrderID;
    private String extra;
    private String payNotifyUrl;
    /**
     * As an int this holds at most 2147483647 cents, which is 21474836.47 in currency units.
     */
    private int price;
    private String currency;
    /**
     * Starts at 1, and the JSON constructor also falls back to 1. There is no setter, so quantity
     * changes only through the JSON constructor.
     */
    private int quantity = 1;
    private String productID;
    private String productName;
    private String productDesc;
    private String serverID;
    private String serverName;
    private String roleID;
    private String roleName;
    private String roleLevel;
    private String vipLevel;
    private long orderTime;
    private SFOrderResult orderResult;

    /**
     * Stamps orderTime with the current wall-clock time in ms; setOrderTime can overwrite it
     * later.
     */
    public SFOrder() {
        this.orderTime = System.currentTimeMillis();
    }

    /**
     * Reads an order from the order details reply or from the form written by
     * {@link #toJSONObject()}. Keys are the order creation request's parameter names; a missing
     * key keeps the default.
     */
    public SFOrder(JSONObject json) {
        // optInt gives 0 for a missing key, so payType, orderType and price become 0 when the JSON
        // lacks them.
        this.payType = json.optInt("payType");
        this.orderType = json.optInt("orderType");
        // Passing null as the fallback keeps an absent string as null, rather than the empty
        // string the one-argument optString would return.
        this.cpOrderID = json.optString("cpOrderID", null);
        this.extra = json.optString("extra", null);
        this.payNotifyUrl = json.optString("payNotifyUrl", null);
        this.price = json.optInt("price");
        this.currency = json.optString("currency", null);
        this.quantity = json.optInt("quantity", 1);
        this.productID = json.optString("productID", null);
        this.productName = json.optString("productName", null);
        this.productDesc = json.optString("productDesc", null);
        this.serverID = json.optString("serverID", null);
        this.serverName = json.optString("serverName", null);
        this.roleID = json.optString("roleID", null);
        this.roleName = json.optString("roleName", null);
        this.roleLevel = json.optString("roleLevel", null);
        // The JSON key is "vip", not "vipLevel"; toJSONObject writes the same key, so the value
        // round-trips.
        this.vipLevel = json.optString("vip", null);
        // A missing orderTime gives 0 here, not the creation time that the no-argument constructor
        // sets.
        this.orderTime = json.optLong("orderTime");
        // orderResult is parsed only when the key holds a JSON object; otherwise the field stays
        // null.
        JSONObject result = json.optJSONObject("orderResult");
        if (result != null) {
            this.orderResult = new SFOrderResult(result);
        }
    }

    /**
     * The price in currency units with two decimals, e.g. 199 cents gives "1.99".
     */
    public String formatPrice() {
        // valueOf(price, 2) puts the point two digits from the right: 5 gives "0.05" and -250
        // gives "-2.50". toPlainString keeps exponent notation out of the result.
        return BigDecimal.valueOf(price, 2).toPlainString();
    }

    public String getCpOrderID() {
        return cpOrderID;
    }

    public String getCurrency() {
        return currency;
    }

    public String getExtra() {
        return extra;
    }

    public SFOrderResult getOrderResult() {
        return orderResult;
    }

    public long getOrderTime() {
        return orderTime;
    }

    public int getOrderType() {
        return orderType;
    }

    public String getPayNotifyUrl() {
        return payNotifyUrl;
    }

    public int getPayType() {
        return payType;
    }

    public int getPrice() {
        return price;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public String getProductID() {
        return productID;
    }

    public String getProductName() {
        return productName;
    }

    public int getQuantity() {
        return quantity;
    }

    public String getRoleID() {
        return roleID;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getServerID() {
        return serverID;
    }

    public String getServerName() {
        return serverName;
    }

    public String getVipLevel() {
        return vipLevel;
    }

    public void setCpOrderID(String cpOrderID) {
        this.cpOrderID = cpOrderID;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    /**
     * Once this is set, toJSONObject includes the result in the cached form.
     */
    public void setOrderResult(SFOrderResult orderResult) {
        this.orderResult = orderResult;
    }

    public void setOrderTime(long orderTime) {
        this.orderTime = orderTime;
    }

    public void setPayNotifyUrl(String payNotifyUrl) {
        this.payNotifyUrl = payNotifyUrl;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public void setProductID(String productID) {
        this.productID = productID;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setRoleID(String roleID) {
        this.roleID = roleID;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setServerID(String serverID) {
        this.serverID = serverID;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setVipLevel(String vipLevel) {
        this.vipLevel = vipLevel;
    }

    /**
     * The form read back by {@link #SFOrder(JSONObject)}, used to cache orders across restarts.
     */
    public JSONObject toJSONObject() throws JSONException {
        // JSONObject.put drops keys whose value is null, so unset strings are left out, and the
        // constructor's null fallback restores them as null.
        JSONObject json = new JSONObject();
        json.put("payType", payType);
        json.put("orderType", orderType);
        json.put("cpOrderID", cpOrderID);
        json.put("extra", extra);
        json.put("payNotifyUrl", payNotifyUrl);
        json.put("price", price);
        json.put("currency", currency);
        json.put("quantity", quantity);
        json.put("productID", productID);
        json.put("productName", productName);
        json.put("productDesc", productDesc);
        json.put("serverID", serverID);
        json.put("serverName", serverName);
        json.put("roleID", roleID);
        json.put("roleName", roleName);
        json.put("roleLevel", roleLevel);
        json.put("vip", vipLevel);
        // Written so that a reloaded order keeps its real time instead of the 0 the constructor
        // would otherwise read.
        json.put("orderTime", orderTime);
        // Nested as an object so that the constructor's optJSONObject finds it; a null result
        // writes no key, and the reloaded order then has none.
        if (orderResult != null) {
            json.put("orderResult", orderResult.toJSONObject());
        }
        return json;
    }
}
