/*
 * Wraps the order endpoints of the SDK backend: creating an order, querying its details and the
 * product ID list, requesting refund information, and checking or completing a Google store
 * purchase against an internal order. Each method builds an ApiRequest, sends it asynchronously
 * and turns the JSON data field into an SDK object for the ResultCallback. Transport failures pass
 * through with their original code and message. A missing data object or a parse exception becomes
 * PARSE_ERROR, except in refund, where missing data gives a null success. The check and complete
 * calls send the same parameters, and both return checkState wrapped in a Counter.
 */
package com.sf.sdk.api;

import com.sf.sdk.net.ApiClient;
import com.sf.sdk.callback.ResultCallback;
import com.sf.sdk.common.constants.ErrorCode;
import com.sf.sdk.net.JsonCallback;
import com.sf.sdk.data.SFOrder;
import com.sf.sdk.data.SFOrderResult;
import com.sf.sdk.data.SFRefund;
import com.sf.sdk.log.LogManager;
import com.sf.sdk.model.Counter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class OrderApi {

    /**
     * 完成Google订单
     *
     * @param orderID             SF平台内部订单号
     * @param platformOrderID     e.g,Google商店的订单号
     */
    public static void completeGoogleOrder(String uid, String orderID, String realProductID, String platformOrderID,
                                           String purchaseToken, final ResultCallback callback) {
        // Posts the purchase token and store order ID together with the internal order ID and real
        // product ID. The path differs from checkGoogleOrder only by the /check suffix.
        new ApiClient.ApiRequest("/order/complete/google")
                .addParam("uid", uid)
                .addParam("orderID", orderID)
                .addParam("realProductID", realProductID)
                .addParam("purchaseToken", purchaseToken)
                .addParam("platformOrderID", platformOrderID)
                .build().post(new JsonCallback() {

            @Override
            public void onSuccess(JSONObject object) {
                try {
                    JSONObject data = object.optJSONObject("data");
                    // Without a data object there is no checkState, so the response is treated as
                    // a parse failure with a null message.
                    if (data == null) {
                        callback.onFailed(ErrorCode.PARSE_ERROR, null);
                        return;
                    }
                    Counter counter = new Counter();
                    // checkState is required: getInt throws JSONException when it is absent or not
                    // convertible to int, which ends in PARSE_ERROR. The state number is passed on
                    // in a Counter as-is.
                    counter.setCount(data.getInt("checkState"));
                    callback.onSuccess(counter);
                } catch (JSONException e) {
                    LogManager.error("SFSDK",
                            "Complete order failed. response parse failed with exception.", e);
                    callback.onFailed(ErrorCode.PARSE_ERROR, e.getMessage());
                }
            }

            @Override
            public void onFailed(int code, String message) {
                callback.onFailed(code, message);
            }
        });
    }

    /**
     * 创建订单
     *
     * @param uid             账号ID
     * @param deviceID        设备ID
     */
    public static void createOrder(SFOrder order, String uid, String deviceID, final ResultCallback callback) {
        // channelID is sent as the literal "0". Numeric fields such as payType, orderType and
        // price are converted with String.valueOf, and the other order fields are passed as the
        // getters return them.
        new ApiClient.ApiRequest("/order/create")
                .addParam("uid", uid)
                .addParam("channelID", "0")
                .addParam("deviceID", deviceID)
                .addParam("payType", String.valueOf(order.getPayType()))
                .addParam("orderType", String.valueOf(order.getOrderType()))
                .addParam("cpOrderID", order.getCpOrderID())
                .addParam("extra", order.getExtra())
                .addParam("payNotifyUrl", order.getPayNotifyUrl())
                .addParam("price", String.valueOf(order.getPrice()))
                .addParam("currency", order.getCurrency())
                .addParam("productID", order.getProductID())
                .addParam("productName", order.getProductName())
                .addParam("productDesc", order.getProductDesc())
                .addParam("serverID", order.getServerID())
                .addParam("serverName", order.getServerName())
                .addParam("roleID", order.getRoleID())
                .addParam("roleName", order.getRoleName())
                .addParam("roleLevel", order.getRoleLevel())
                .addParam("vip", order.getVipLevel())
                .build().post(new JsonCallback() {

            @Override
            public void onSuccess(JSONObject object) {
                try {
                    JSONObject data = object.optJSONObject("data");
                    if (data == null) {
                        callback.onFailed(ErrorCode.PARSE_ERROR, null);
                        return;
                    }
                    // orderID, productID and realProductID are required, and any one missing
                    // throws and gives PARSE_ERROR. orderResult is optional and becomes an empty
                    // string when absent.
                    SFOrderResult result = new SFOrderResult();
                    result.setOrderID(data.getString("orderID"));
                    result.setProductID(data.getString("productID"));
                    result.setRealProductID(data.getString("realProductID"));
                    result.setOrderResult(data.optString("orderResult"));
                    callback.onSuccess(result);
                } catch (JSONException e) {
                    LogManager.error("SFSDK",
                            "Create order failed. response parse failed with exception.", e);
                    callback.onFailed(ErrorCode.PARSE_ERROR, e.getMessage());
                }
            }

            @Override
            public void onFailed(int code, String message) {
                callback.onFailed(code, message);
            }
        });
    }

    /**
     * 请求订单详情
     */
    public static void queryOrderDetails(final String uid, final String orderID, final ResultCallback callback) {
        // orderID is final because the success handler reuses it.
        new ApiClient.ApiRequest("/order/details").addParam("uid", uid).addParam("orderID", orderID)
                .build().post(new JsonCallback() {

            @Override
            public void onSuccess(JSONObject object) {
                try {
                    JSONObject data = object.optJSONObject("data");
                    if (data == null) {
                        callback.onFailed(ErrorCode.PARSE_ERROR, null);
                        return;
                    }
                    // SFOrder's constructor rebuilds the order from the data object. The catch
                    // takes any Exception, so failures thrown there also become PARSE_ERROR.
                    SFOrder order = new SFOrder(data);
                    // The attached result uses the requested orderID, not one from the response.
                    // Both of its product ID fields are filled from the parsed order's product ID.
                    SFOrderResult result = new SFOrderResult();
                    result.setOrderID(orderID);
                    result.setProductID(order.getProductID());
                    result.setRealProductID(order.getProductID());
                    order.setOrderResult(result);
                    // The callback receives the SFOrder itself, with the result nested inside it.
                    callback.onSuccess(order);
                } catch (Exception e) {
                    LogManager.error("SFSDK",
                            "Query order details failed. response parse failed with exception.", e);
                    callback.onFailed(ErrorCode.PARSE_ERROR, e.getMessage());
                }
            }

            @Override
            public void onFailed(int code, String message) {
                callback.onFailed(code, message);
            }
        });
    }

    /**
     * 请求商品ID列表
     */
    public static void queryProducts(final ResultCallback callback) {
        new ApiClient.ApiRequest("/order/products").build().get(new JsonCallback() {

            @Override
            public void onSuccess(JSONObject object) {
                try {
                    JSONArray array = object.optJSONArray("data");
                    // A missing data array is an error here, while an empty one succeeds with an
                    // empty list.
                    if (array == null) {
                        callback.onFailed(ErrorCode.PARSE_ERROR, null);
                        return;
                    }
                    // The list is presized to the array length, and getString converts non-string
                    // elements, so a numeric ID such as 1001 arrives as "1001".
                    List list = new ArrayList(array.length());
                    for (int i = 0; i < array.length(); i++) {
                        list.add(array.getString(i));
                    }
                    callback.onSuccess(list);
                } catch (JSONException e) {
                    LogManager.error("SFSDK",
                            "Create order failed. response parse failed with exception.", e);
                    callback.onFailed(ErrorCode.PARSE_ERROR, e.getMessage());
                }
            }

            @Override
            public void onFailed(int code, String message) {
                callback.onFailed(code, message);
            }
        });
    }

    /**
     * 请求退款信息
     */
    public static void refund(int accountType, final String uid, final String user, final String token,
                              final String deviceID, final ResultCallback callback) {
        // Sends the user's credentials and device ID. accountType is converted with
        // String.valueOf, and the rest are sent as given.
        new ApiClient.ApiRequest("/order/refund").addParam("uid", uid).addParam("token", token).addParam("username", user)
                .addParam("accountType", String.valueOf(accountType))
                .addParam("deviceID", deviceID)
                .build().post(new JsonCallback() {

            @Override
            public void onSuccess(JSONObject object) {
                try {
                    JSONObject data = object.optJSONObject("data");
                    // A missing data object is not an error: success is reported with a null
                    // SFRefund, so callers must handle null. When the fields are absent, money
                    // defaults to NaN through optDouble and msg to an empty string.
                    SFRefund refund = null;
                    if (data != null) {
                        refund = new SFRefund();
                        refund.setAmount(data.optDouble("money"));
                        refund.setMessage(data.optString("msg"));
                    }
                    callback.onSuccess(refund);
                } catch (Exception e) {
                    LogManager.error("SFSDK",
                            "Query order details failed. response parse failed with exception.", e);
                    callback.onFailed(ErrorCode.PARSE_ERROR, e.getMessage());
                }
            }

            @Override
            public void onFailed(int code, String message) {
                callback.onFailed(code, message);
            }
        });
    }

    /**
     * 请求订单校验
     *
     * @param uid  账号ID
     * @param orderID             SF平台内部订单号
     * @param platformOrderID     e.g,Google商店的订单号
     */
    public static void checkGoogleOrder(String uid, String orderID, String realProductID, String platformOrderID,
                                        String purchaseToken, final ResultCallback callback) {
        // Same request shape as completeGoogleOrder but on the /check path, and the response is
        // parsed the same way, into a Counter holding checkState.
        new ApiClient.ApiRequest("/order/complete/google/check")
                .addParam("uid", uid)
                .addParam("orderID", orderID)
                .addParam("realProductID", realProductID)
                .addParam("purchaseToken", purchaseToken)
                .addParam("platformOrderID", platformOrderID)
                .build().post(new JsonCallback() {

            @Override
            public void onSuccess(JSONObject object) {
                try {
                    JSONObject data = object.optJSONObject("data");
                    if (data == null) {
                        callback.onFailed(ErrorCode.PARSE_ERROR, null);
                        return;
                    }
                    Counter counter = new Counter();
                    counter.setCount(data.getInt("checkState"));
                    callback.onSuccess(counter);
                } catch (JSONException e) {
                    LogManager.error("SFSDK",
                            "Complete order check failed. response parse failed with exception.", e);
                    callback.onFailed(ErrorCode.PARSE_ERROR, e.getMessage());
                }
            }

            @Override
            public void onFailed(int code, String message) {
                callback.onFailed(code, message);
            }
        });
    }
}
