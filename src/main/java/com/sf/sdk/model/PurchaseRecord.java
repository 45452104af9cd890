/*
 * A snapshot of a Google Play Billing purchase that can be stored as JSON and rebuilt from it. The
 * two constructors and toJson use the same keys. orderState is local bookkeeping that Purchase
 * does not supply, and it is changed through setOrderState. equals and hashCode ignore orderState,
 * so two snapshots of the same purchase in different local states compare equal.
 */
package com.sf.sdk.model;

import androidx.annotation.NonNull;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.Purchase;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 内购交易记录
 */
@SuppressWarnings("unused")
public class PurchaseRecord {

    /**
     * 订单号
     */
    private String orderId;

    /**
     * 商品ID
     */
    private String productId;

    /**
     * 应用包名
     */
    private String packageName;

    /**
     * 订单时间
     */
    private long purchaseTime;

    /**
     * 订单状态
     */
    private int purchaseState;

    /**
     * 订单令牌
     */
    private String purchaseToken;

    /**
     * Null when the Purchase had no account identifiers, but "" when rebuilt from JSON without the
     * key.
     */
    private String obfuscatedAccountId;

    private String obfuscatedProfileId;

    /**
     * 透传字段
     */
    private String developerPayload;

    /**
     * Number of units in the purchase, taken from Purchase.getQuantity.
     */
    private int quantity;

    /**
     * Copied from Purchase.isAcknowledged and kept through toJson and the JSON constructor.
     */
    private boolean acknowledged;

    private boolean autoRenewing;

    /**
     * 订单状态
     */
    private int orderState;


    /**
     * Only the first product id is kept, so a purchase with several products loses the rest.
     * orderState starts at 0.
     */
    public PurchaseRecord(Purchase orderItem) {
        this.orderId = orderItem.getOrderId();
        // An empty product list leaves productId null.
        if (!orderItem.getProducts().isEmpty()) {
            this.productId = orderItem.getProducts().get(0);
        }
        this.packageName = orderItem.getPackageName();
        this.purchaseTime = orderItem.getPurchaseTime();
        this.purchaseState = orderItem.getPurchaseState();
        this.purchaseToken = orderItem.getPurchaseToken();
        AccountIdentifiers accountIdentifiers = orderItem.getAccountIdentifiers();
        if (accountIdentifiers != null) {
            this.obfuscatedAccountId = accountIdentifiers.getObfuscatedAccountId();
            this.obfuscatedProfileId = accountIdentifiers.getObfuscatedProfileId();
        }
        this.developerPayload = orderItem.getDeveloperPayload();
        this.quantity = orderItem.getQuantity();
        this.acknowledged = orderItem.isAcknowledged();
        this.autoRenewing = orderItem.isAutoRenewing();
    }

    public String getObfuscatedAccountId() {
        return obfuscatedAccountId;
    }

    /**
     * Every key is optional: a missing string becomes "", a missing number 0 and a missing flag
     * false. A null field written by toJson is dropped, so it comes back as "". That record is
     * then not equal to a Purchase-built one whose field is still null.
     */
    public PurchaseRecord(JSONObject orderRecord) {
        this.orderId = orderRecord.optString("orderId");
        this.orderState = orderRecord.optInt("orderState");
        this.productId = orderRecord.optString("productId");
        this.packageName = orderRecord.optString("packageName");
        this.purchaseTime = orderRecord.optLong("purchaseTime");
        this.purchaseState = orderRecord.optInt("purchaseState");
        this.purchaseToken = orderRecord.optString("purchaseToken");
        this.obfuscatedAccountId = orderRecord.optString("obfuscatedAccountId");
        this.obfuscatedProfileId = orderRecord.optString("obfuscatedProfileId");
        this.developerPayload = orderRecord.optString("developerPayload");
        this.quantity = orderRecord.optInt("quantity");
        this.acknowledged = orderRecord.optBoolean("acknowledged");
        this.autoRenewing = orderRecord.optBoolean("autoRenewing");
    }

    /**
     * Changes local state only, and has no effect on equals or hashCode.
     */
    public void setOrderState(int orderState) {
        this.orderState = orderState;
    }

    public String getObfuscatedProfileId() {
        return obfuscatedProfileId;
    }

    public String getOrderId() {
        return orderId;
    }

    /**
     * 订单状态
     *
     * @return 返回订单状态
     */
    public int getOrderState() {
        return orderState;
    }

    public String getProductId() {
        return productId;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || getClass() != object.getClass()) {
            return false;
        }
        PurchaseRecord that = (PurchaseRecord) object;
        // Compares every field except orderState.
        return purchaseTime == that.purchaseTime && purchaseState == that.purchaseState && quantity == that.quantity && acknowledged == that.acknowledged && autoRenewing == that.autoRenewing && Objects.equals(orderId, that.orderId) && Objects.equals(productId, that.productId) && Objects.equals(packageName, that.packageName) && Objects.equals(purchaseToken, that.purchaseToken) && Objects.equals(obfuscatedAccountId, that.obfuscatedAccountId) && Objects.equals(obfuscatedProfileId, that.obfuscatedProfileId) && Objects.equals(developerPayload, that.developerPayload);
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    /**
     * 转为{@code JSONObject}
     *
     * @return 返回 JSON 对象
     * @throws JSONException 如果出错则抛出异常
     */
    @NonNull
    public JSONObject toJson() throws JSONException {
        // A field that is null is left out, because JSONObject.put with a null value removes the
        // key.
        JSONObject orderRecord = new JSONObject();
        orderRecord.put("orderId", orderId);
        orderRecord.put("orderState", orderState);
        orderRecord.put("productId", productId);
        orderRecord.put("packageName", packageName);
        orderRecord.put("purchaseTime", purchaseTime);
        orderRecord.put("purchaseState", purchaseState);
        orderRecord.put("purchaseToken", purchaseToken);
        orderRecord.put("obfuscatedAccountId", obfuscatedAccountId);
        orderRecord.put("obfuscatedProfileId", obfuscatedProfileId);
        orderRecord.put("developerPayload", developerPayload);
        orderRecord.put("quantity", quantity);
        orderRecord.put("acknowledged", acknowledged);
        orderRecord.put("autoRenewing", autoRenewing);
        return orderRecord;
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, so equal records hash alike.
        return Objects.hash(orderId, productId, packageName, purchaseTime, purchaseState, purchaseToken, obfuscatedAccountId, obfuscatedProfileId, developerPayload, quantity, acknowledged, autoRenewing);
    }

}
