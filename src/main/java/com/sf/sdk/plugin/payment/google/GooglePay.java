/*
 * Drives Google Play in-app payments for the SDK and recovers purchases left unfinished. A pay
 * call checks for an unconsumed purchase, then queries product details and launches the billing
 * flow; onPurchasesUpdated consumes each purchased item, sends it to the server to complete the
 * order, and finishPayOrder reports success. Purchases in flight are kept in pendingPurchases with
 * a state (1 consuming, 2 sent to server, 3 done) and game orders in ordersById, both persisted as
 * JSON so onCreate can resubmit them later. processingOrder marks the payment in progress, and two
 * flags replay a pay or product query deferred until billing connects.
 */
package com.sf.sdk.plugin.payment.google;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.sf.sdk.SFRequestResultListener;
import com.sf.sdk.SFResultListener;
import com.sf.sdk.analytics2.AnalyticsManager;
import com.sf.sdk.api.OrderApi;
import com.sf.sdk.app.AppBootstrap;
import com.sf.sdk.callback.ResultCallback;
import com.sf.sdk.common.constants.ErrorCode;
import com.sf.sdk.core.SdkPlatform;
import com.sf.sdk.data.SFOrder;
import com.sf.sdk.data.SFOrderResult;
import com.sf.sdk.data.SFProductDetails;
import com.sf.sdk.data.SFUser;
import com.sf.sdk.dialog.ConfirmDialog;
import com.sf.sdk.dialog.ProgressDialog;
import com.sf.sdk.googlebilling.BillingConnector;
import com.sf.sdk.googlebilling.GoogleBillingHelper;
import com.sf.sdk.googlebilling.PurchaseCacheFile;
import com.sf.sdk.log.LogManager;
import com.sf.sdk.model.Counter;
import com.sf.sdk.model.PurchaseRecord;
import com.sf.sdk.model.QueryParams;
import com.sf.sdk.payment.PaymentComponent;
import com.sf.sdk.payment.PaymentManager;
import com.sf.sdk.util.UiUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 内购支付实现
 */
public class GooglePay implements PaymentComponent, PurchasesUpdatedListener,
        BillingConnector.BillingConnectionCallback {

    /**
     * 支付回调
     */
    public interface PayCallback {
        /**
         * The Counter carries the count returned by the server. Callers in this package read it as
         * a check or completion state.
         */
        void onComplete(Counter counter);

        /**
         * The message may be null; onCheckFailed and CheckStateRunnable both pass null.
         */
        void onFailed(int code, String message);
    }

    // Google支付服务
    BillingConnector billingConnector;
    // 插件名称
    private String name;

    // 已上报支付成功的订单号
    private final List completedOrderIds = new ArrayList();
    // 是否需要等待初始化后支付
    private volatile boolean payAfterConnect;
    // 是否需要等待初始化后查询商品
    private volatile boolean queryAfterConnect;
    // 是否正在检测掉单
    private volatile boolean checkingOrders;
    // 等待连接后查询的商品id
    private volatile List pendingProductIds;
    // SDK持有的支付中Activity
    private WeakReference activityRef;
    // SDK持有的进度弹窗
    private ProgressDialog progressDialog;
    // 本地保存的游戏订单
    final ConcurrentHashMap ordersById = new ConcurrentHashMap();
    // 支付中的Google订单
    final ConcurrentHashMap pendingPurchases = new ConcurrentHashMap();
    // 查询到的商品信息
    final ConcurrentHashMap productDetailsById = new ConcurrentHashMap();

    /**
     * The game order whose payment is running, or null when idle. isPaying, pay, isNormalPay and
     * onCreate all depend on it. It is cleared by notifyPayFailed, by onCheckFailed outside a
     * normal pay, by a matching finishPayOrder, by ConsumeRecoverRunnable and before onConnected
     * replays a pay.
     */
    SFOrder processingOrder;

    public GooglePay() {
        try {
            // If construction throws, the exception is only logged and billingConnector is left null.
            billingConnector = new BillingConnector();
        } catch (Exception e) {
            LogManager.error("SFSDK",
                    "Init GooglePay failed with exception:" + e.getMessage(), e);
        }
    }

    /**
     * Looks up a string resource by its name, for example "R.string.sf_pay_checking", against the
     * application context, so no activity is needed.
     */
    String getResString(String name) {
        return UiUtils.getStringByName(AppBootstrap.getApplication(), name);
    }

    /**
     * 恢复本地缓存的订单
     */
    private void restoreOrders() {
        try {
            String value = PurchaseCacheFile.readFromFile("orders");
            // A missing or empty cache leaves ordersById as it is.
            if (TextUtils.isEmpty(value)) {
                return;
            }

            // One timestamp is taken for the whole pass, so every order is aged against the same
            // moment.
            long currentTimeMillis = System.currentTimeMillis();
            JSONArray jsonArray = new JSONArray(value);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                SFOrder order = new SFOrder(jsonObject);
                // Drops orders older than seven days. 24*60*60*1000*7 = 604,800,000 ms, which
                // still fits in an int. An order placed eight days ago is about 691,200,000 ms old
                // and is skipped.
                if (currentTimeMillis - order.getOrderTime() > 24 * 60 * 60 * 1000 * 7) {
                    // 过期的订单
                    continue;
                }

                SFOrderResult orderResult = order.getOrderResult();
                if (orderResult == null || TextUtils.isEmpty(orderResult.getOrderID())) {
                    continue;
                }

                // Restored entries are added to what is already in memory; an id already present
                // is replaced by the cached copy.
                ordersById.put(orderResult.getOrderID(), order);
            }
        } catch (Exception e) {
            // A malformed entry ends the rest of the pass. Orders put before it stay in the map.
            e.printStackTrace();
        }
    }

    /**
     * 恢复本地缓存的Google购买
     */
    private void restorePurchases() {
        try {
            String value = PurchaseCacheFile.readFromFile("purchases");
            if (TextUtils.isEmpty(value)) {
                return;
            }

            JSONArray jsonArray = new JSONArray(value);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                final PurchaseRecord record = new PurchaseRecord(jsonObject);
                // State 1 (consuming) and state 2 (sent to server) records are both resubmitted.
                if (record.getOrderState() == 3) {
                    // 已完成的不再检测
                    continue;
                }

                String profileId = record.getObfuscatedProfileId();
                String localOrderId = record.getObfuscatedAccountId();
                SFOrder order = (SFOrder) ordersById.get(record.getObfuscatedAccountId());
                // 补发订单
                pendingPurchases.put(record.getOrderId(), record);
                if (order != null) {
                    // 可定位到游戏订单，向游戏服重检掉单
                    resubmitOrder(record, order);
                    // When the order is known locally, the loop stops after this resubmission, and
                    // records later in the cached list are not visited in this pass.
                    break;
                }

                // 定位不到游戏订单，向服务器查询游戏订单
                fetchOrder(profileId, localOrderId, new SFResultListener() {
                    // The fetched order may be null when neither the server nor the cache has it,
                    // and it is passed to resubmitOrder as is.
                    void handleOrder(SFOrder order) {
                        resubmitOrder(record, order);
                    }

                    @Override
                    public void onResult(Object result) {
                        handleOrder((SFOrder) result);
                    }
                });
            }
        } catch (Exception e) {
            // Any parse error ends the pass; records already put into pendingPurchases stay there.
            e.printStackTrace();
        }
    }

    /**
     * 补发订单检测
     */
    private void resubmitOrder(final PurchaseRecord record, SFOrder order) {
        // Logs a resubmit_order event, then runs the server check. On completion the game order is
        // finished with notify false, so analytics still records purchase_success but the game is
        // not called back. On failure nothing is done here.
        AnalyticsManager.getInstance().notifyOrder("resubmit_order", order);
        checkPendingPurchase(record, new PayCallback() {
            @Override
            public void onComplete(Counter counter) {
                finishPayOrder(record.getObfuscatedAccountId(), false);
            }

            @Override
            public void onFailed(int code, String error) {

            }
        });
    }

    final void dismissProgress() {
        // Dialogs must be touched on the main thread, so a call from a worker re-posts itself
        // there and returns.
        if (!UiUtils.isOnMainThread()) {
            UiUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissProgress();
                }
            });
            return;
        }

        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // The field is reset so a later showProgress creates a fresh dialog. Exceptions from
            // dismiss are swallowed.
            progressDialog = null;
        } catch (Exception e) {
        }
    }

    /**
     * 获取活动上下文
     */
    private Activity getActivity() {
        // Null when no pay has stored an activity yet or the weak reference has been cleared.
        return activityRef == null ? null : (Activity) activityRef.get();
    }


    final String getUserId() {
        // The logged-in user's uid, or null when nobody is logged in. pay and
        // PendingOrderCheckCallback use it as the profile id.
        SFUser user = SdkPlatform.getInstance().getCurrentUser();
        return user == null ? null : user.getUid();
    }

    @Override
    public void onPause() {
        // Only the cached product details are dropped; pending purchases and saved orders are
        // kept.
        productDetailsById.clear();
    }

    @Override
    public void onDestroy() {
        onPause();
        // Clears the product cache first, then closes the billing connection.
        billingConnector.disconnect();
    }

    @Override
    public void init(Context context, String name, QueryParams config) {
        // Keeps the name and connects. A pay or product query issued before the connection is
        // ready is replayed from onConnected.
        this.name = name;
        billingConnector.connect(context, this, this);
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * 是否正常支付流程
     */
    private boolean isNormalPay() {
        // True only during a pay started in the foreground, meaning the stored activity is still
        // reachable and processingOrder is set. Recovery paths run with one or both missing, and
        // callers then avoid reporting to the game.
        Activity activity = getActivity();
        if (activity == null) {
            LogManager.info("SFSDK", "Sdk pay activity is null. check in isNormalPay");
        }

        if (processingOrder == null) {
            LogManager.info("SFSDK", "Sdk processingOrder is null. check in isNormalPay");
        }

        return activity != null && processingOrder != null;
    }

    @Override
    public boolean isReady() {
        // Always true. When billing is not connected yet, pay and queryProductDetails defer their
        // work to onConnected instead.
        return true;
    }

    @Override
    public boolean isAvailable() {
        try {
            // Probes for the Play Billing library on the classpath. Any Throwable, including
            // NoClassDefFoundError, counts as unavailable.
            Class.forName("com.android.billingclient.api.BillingClient");
            return true;
        } catch (Throwable ignored) {
        }
        return false;
    }

    @Override
    public boolean isPaying() {
        return processingOrder != null;
    }

    private void cancelPendingPay() {
        // Fails the current attempt with the generic billing failure code; onCheckFailed decides
        // whether the game is told.
        onCheckFailed(ErrorCode.GOOGLE_BILLING_FAILED);
    }

    /**
     * 补单
     */
    final void checkPendingPurchase(final PurchaseRecord record, final PayCallback payCallback) {
        String profileId = record.getObfuscatedProfileId();
        String obfuscatedAccountId = record.getObfuscatedAccountId();
        OrderApi.checkGoogleOrder(profileId, obfuscatedAccountId,
                record.getProductId(), record.getOrderId(),
                record.getPurchaseToken(),
                new CompleteCheckCallback(this, payCallback, profileId, obfuscatedAccountId, record));
    }

    /**
     * Purchase中ObfuscatedAccountId字段保存的本地订单号
     */
    String getObfuscatedAccountId(Purchase purchase) {
        // A null purchase and missing account identifiers both give null.
        AccountIdentifiers accountIdentifiers = purchase == null ?
                null : purchase.getAccountIdentifiers();
        return accountIdentifiers != null ? accountIdentifiers.getObfuscatedAccountId() : null;
    }

    void recoverPurchase(Activity activity, Purchase purchase) {
        final String localOrderId = getObfuscatedAccountId(purchase);
        // A purchase without a game order id cannot be tied to an order, so nothing is shown.
        if (TextUtils.isEmpty(localOrderId)) {
            return;
        }

        // A pending purchase only gets an information dialog and is left as it is.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
            LogManager.warn("SFSDK", "The last paying order state is pending. productId:" +
                    purchase.getProducts().get(0) + "; state:" + purchase.getPurchaseState() +
                    "; orderId:" + purchase.getOrderId() + ";local orderId:" + localOrderId);
            ConfirmDialog confirmDialog = new ConfirmDialog(activity,
                    getResString("R.string.sf_pending_order_checked"));
            confirmDialog.showDialog(false, true);
            return;
        }

        LogManager.info("SFSDK", "Check a last paying order, just call back to game pay failed. and to check last paying order.");
        final ConfirmDialog confirmDialog = new ConfirmDialog(activity,
                getResString("R.string.sf_owned_order_check"));
        // Confirming consumes the purchase and runs the server check through
        // PendingOrderDialogCallback; the dialog itself only starts that chain.
        confirmDialog.setListener(new PendingOrderDialogCallback(this,
                purchase, localOrderId, activity));
        confirmDialog.show();
    }

    private void showProgress() {
        if (!UiUtils.isOnMainThread()) {
            UiUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showProgress();
                }
            });
            return;
        }

        // No dialog is shown when the activity is missing, finishing or destroyed; dismissProgress
        // then has nothing to close.
        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing()
                && !activity.isDestroyed()) {
            progressDialog = new ProgressDialog(activity);
            progressDialog.show();
        }
    }

    private void onCheckFailed(int errorCode) {
        // The common exit for a failed check or connection. It closes progress and ends
        // checkingOrders. The game is told only during a normal pay; otherwise processingOrder is
        // cleared and the failure is only logged.
        dismissProgress();
        if (checkingOrders) {
            checkingOrders = false;
        }

        if (isNormalPay()) {
            notifyPayFailed(errorCode, null);
        } else {
            processingOrder = null;
            LogManager.error("SFSDK", "Sdk check failed order. pay failed.");
        }
    }

    /**
     * 向服务器查询游戏订单，失败时使用本地缓存
     */
    void fetchOrder(final String profileId, final String orderId,
                    final SFResultListener listener) {
        // Queries the server for a game order. A returned order is cached in ordersById under
        // orderId, and the listener gets one onResult call in either outcome, possibly with null.
        OrderApi.queryOrderDetails(profileId, orderId,
                new ResultCallback() {
                    void handleOrder(SFOrder order) {
                        if (order != null) {
                            ordersById.put(orderId, order);
                        }
                        listener.onResult(order);
                    }

                    @Override
                    public void onSuccess(Object result) {
                        handleOrder((SFOrder) result);
                    }

                    @Override
                    public void onFailed(int code, String error) {
                        // The null check comes first because ConcurrentHashMap does not accept
                        // null keys. On failure the cached copy stands in for the server's answer.
                        SFOrder order = orderId == null ?
                                null : (SFOrder) ordersById.get(orderId);
                        listener.onResult(order);
                    }
                });
    }

    /**
     * 消耗
     */
    final void consumePurchase(Purchase purchase, final PayCallback payCallback) {
        showProgress();
        PurchaseRecord purchaseRecord = new PurchaseRecord(purchase);
        // The record is saved as state 1 before consuming, so a purchase interrupted after this
        // point is still in the purchases cache for restorePurchases.
        purchaseRecord.setOrderState(1);
        pendingPurchases.put(purchaseRecord.getOrderId(), purchaseRecord);
        savePurchases();
        // ConsumeCallback takes over from here; its success path goes on to
        // verifyPurchaseOnServer.
        GoogleBillingHelper.consumePurchase(billingConnector.getClient(), purchase,
                new ConsumeCallback(this, purchase, payCallback));
    }

    /**
     * 支付失败回调薄封装
     */
    void notifyPayFailed(int errorCode, String message) {
        // processingOrder is cleared before PaymentManager is called, so pay no longer rejects a
        // new attempt as already in progress when the failure is handled.
        processingOrder = null;
        PaymentManager.getInstance().onPayFailed(errorCode, message);
    }

    private void saveOrders() {
        // Writes the whole map as one JSON array on the SDK executor. The live ConcurrentHashMap
        // is iterated when the task runs, so the file holds the map's contents at that moment, not
        // when the save was requested.
        SdkPlatform.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONArray jsonArray = new JSONArray();
                    for (Object orderObj : ordersById.values()) {
                        SFOrder order = (SFOrder) orderObj;
                        jsonArray.put(order.toJSONObject());
                    }
                    PurchaseCacheFile.saveToFile("orders", jsonArray.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    final void savePurchases() {
        // Works the same way as saveOrders, writing pendingPurchases to the "purchases" cache.
        SdkPlatform.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONArray jsonArray = new JSONArray();
                    for (Object purchaseObj : pendingPurchases.values()) {
                        PurchaseRecord purchase = (PurchaseRecord) purchaseObj;
                        jsonArray.put(purchase.toJson());
                    }
                    PurchaseCacheFile.saveToFile("purchases", jsonArray.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Completes a game order. It closes progress and ends checkingOrders. It reports
     * purchase_success, and PaymentManager.onPaySuccess when notify is true, only if the order is
     * in ordersById with a result. It then clears processingOrder when it is the same order and
     * removes the order from the cache.
     */
    void finishPayOrder(String orderId, boolean notify) {
        // 关闭进度
        dismissProgress();
        if (checkingOrders) {
            checkingOrders = false;
        }

        // 发送订单成功回调
        SFOrder order = orderId == null ? null : (SFOrder) ordersById.get(orderId);
        if (order != null && order.getOrderResult() != null) {
            AnalyticsManager.getInstance().notifyOrder("purchase_success", order);
            if (notify) {
                PaymentManager.getInstance().onPaySuccess(order);
            }
        }

        if (!isNormalPay()) {
            LogManager.info("SFSDK", "Sdk check failed order. pay success.");
        }

        SFOrderResult orderResult = processingOrder == null ? null : processingOrder.getOrderResult();
        // Only the matching order is cleared, so finishing an older recovered order leaves a pay
        // in progress alone.
        if (orderResult != null && TextUtils.equals(orderId, orderResult.getOrderID())) {
            processingOrder = null;
        }

        // 移除已完成Order
        if (!TextUtils.isEmpty(orderId)) {
            // The id is removed even when the order was not found above, and the orders cache is
            // rewritten.
            ordersById.remove(orderId);
            saveOrders();
        }
    }


    /**
     * 消耗完成，向服务器完成订单
     */
    final void verifyPurchaseOnServer(PurchaseRecord purchase, PayCallback externalCallback) {
        String userId = getUserId();
        String obfuscatedAccountId = purchase.getObfuscatedAccountId();
        // Completion needs all four values. The record is then saved as state 2 before the
        // request, so an interrupted completion is resubmitted from the cache. When data is
        // missing, only the progress dialog is closed and externalCallback is not called.
        if (!TextUtils.isEmpty(obfuscatedAccountId) && !TextUtils.isEmpty(purchase.getOrderId())
                && !TextUtils.isEmpty(purchase.getProductId())
                && !TextUtils.isEmpty(purchase.getPurchaseToken())) {
            purchase.setOrderState(2);
            pendingPurchases.put(purchase.getOrderId(), purchase);
            savePurchases();
            OrderApi.completeGoogleOrder(userId, obfuscatedAccountId, purchase.getProductId(),
                    purchase.getOrderId(), purchase.getPurchaseToken(),
                    new CompleteOrderCallback(this, purchase, externalCallback));
            return;
        }

        // 购买信息不完整，关闭进度
        dismissProgress();
    }

    @Override
    public void pay(Activity activity, SFOrder order) {
        String profileId = getUserId();
        // The uid doubles as the profile id tagged on the purchase; without a logged-in user
        // nothing starts.
        if (TextUtils.isEmpty(profileId)) {
            UiUtils.showMessage(activity, "R.string.sf_user_not_login");
            return;
        }

        LogManager.info("SFSDK", "GooglePay pay start...");
        // A finishing or destroyed activity, or no current user, makes the call return without any
        // callback.
        if (activity != null && !activity.isFinishing()
                && !activity.isDestroyed() && SdkPlatform.getInstance().getCurrentUser() != null) {
            if (processingOrder != null) {
                // 上次支付未完成，取消本次
                LogManager.warn("SFSDK", "Google pay canceled, a pay task already in " +
                        "process. productId:" + order.getProductID());
                return;
            }

            if (checkingOrders) {
                // 检测掉单中
                LogManager.warn("SFSDK", "Google pay now is checking order, please retry later.");
                Toast.makeText(activity, getResString("R.string.sf_pay_checking"),
                        Toast.LENGTH_LONG).show();
                return;
            }

            // The order and activity are stored before the readiness check, so onConnected can
            // replay this same pay.
            processingOrder = order;
            activityRef = new WeakReference(activity);
            if (!billingConnector.isReady()) {
                // 初始化未完成，重新初始化，并标记初始化成功后支付（payAfterConnect）
                LogManager.info("SFSDK", "Google BillingClient is not ready. connect first, " +
                        "and pay will be called after connected");
                payAfterConnect = true;
                billingConnector.connect(activity, this, this);
                return;
            }

            // The flag is reset because this call is either the direct pay or the replay from
            // onConnected.
            payAfterConnect = false;
            SFOrderResult orderResult = order.getOrderResult();
            String productId = orderResult.getRealProductID();
            LogManager.info("SFSDK", "Google pay begin, productId:" + productId);
            // The order is cached before the flow starts so its id can be matched with the
            // purchase later. restorePurchases then runs on this thread to resubmit any cached
            // unfinished purchases.
            saveOrder(order);
            startPayFlow(activity, profileId, productId);
            restorePurchases();
        }
    }

    private void saveOrder(SFOrder order) {
        // Orders without a result id are not cached, because that id is the map key.
        SFOrderResult orderResult = order.getOrderResult();
        if (orderResult == null || TextUtils.isEmpty(orderResult.getOrderID())) {
            return;
        }

        ordersById.put(orderResult.getOrderID(), order);
        saveOrders();
    }

    private void startPayFlow(final Activity activity,
                              final String profileId, final String productId) {
        // Readiness is checked again here; a lost connection fails the pay through onCheckFailed
        // with the disconnected code.
        if (!billingConnector.isReady()) {
            LogManager.error("SFSDK", "Sdk check before pay failed: " +
                    "Google BillingClient is not ready.");
            onCheckFailed(ErrorCode.GOOGLE_BILLING_SERVICE_DISCONNECTED);
            return;
        }

        // 查询本地unconsumed
        showProgress();
        // PurchaseQueryCallback continues the flow. An unconsumed purchase of this product by this
        // user is recovered first; otherwise product details are fetched and the billing flow is
        // launched.
        GoogleBillingHelper.queryPurchases(billingConnector.getClient(),
                BillingClient.ProductType.INAPP, new PurchaseQueryCallback(this,
                        profileId, productId, activity));
    }

    @Override
    public void queryPayment(final Activity activity, final SFRequestResultListener listener) {
        // 查询预注册购买
        showProgress();
        // PreRegisterQueryCallback consumes the first matching purchase and reports to listener.
        // Each of its outcome runnables closes the progress dialog shown here.
        GoogleBillingHelper.queryPurchases(billingConnector.getClient(),
                BillingClient.ProductType.INAPP,
                new PreRegisterQueryCallback(this, listener));
    }

    @Override
    public void onCreate(Activity activity) {
        // A background check for lost orders, skipped while a pay is running or a check is already
        // running.
        if (isPaying()) {
            // 支付中
            LogManager.warn("SFSDK", "Sdk check orders ignored, now is paying.");
            return;
        }

        if (checkingOrders) {
            // 已经在检测掉单中
            LogManager.warn("SFSDK", "Sdk check orders ignored, now is checking.");
            return;
        }

        // When billing is not ready this call only connects. onConnected does not start a check,
        // so the check waits for a later onCreate.
        if (!billingConnector.isReady()) {
            LogManager.info("SFSDK", "The Google billingClient not ready, connect first" +
                    " and ignore this checking.");
            billingConnector.connect(activity, this, this);
            return;
        }

        // Set before the work starts, so pay refuses new payments until finishPayOrder,
        // onCheckFailed or an empty query below clears it.
        checkingOrders = true;
        // The cache files are read on a new single-thread executor, off the UI thread and at the
        // same time as the purchase query below.
        Executors.newSingleThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // 读取本地缓存订单，检测掉单
                restoreOrders();
                restorePurchases();
            }
        });

        // 查询本地unconsumed
        GoogleBillingHelper.queryPurchases(billingConnector.getClient(),
                BillingClient.ProductType.INAPP, new GoogleBillingHelper.PurchasesCallback() {
                    void onQueryPurchases(List purchases) {
                        // Only purchases tagged with the current user's id are kept, with null
                        // passed for the product id.
                        purchases = GoogleBillingHelper.filterPurchasesByProfile(
                                purchases, getUserId(), null);

                        // 处理本地unconsumed
                        if (purchases == null || purchases.isEmpty()) {
                            checkingOrders = false;
                            LogManager.warn("SFSDK", "Sdk check orders: no purchases need recover.");
                            return;
                        }

                        // Each remaining purchase is handled as in a normal pay. Because
                        // isNormalPay is false here, failures end the check instead of reaching
                        // the game.
                        processPurchases(purchases);
                    }

                    @Override
                    public void accept(Object result) {
                        onQueryPurchases((List) result);
                    }
                });
    }

    /**
     * 查询商品信息
     */
    @Override
    public void queryProductDetails(List productIds) {
        // Queries product details and publishes them through SdkPlatform.setLocaleCurrencies. When
        // billing is not connected the IDs are kept for onConnected; a later call before
        // connecting replaces them.
        if (productIds == null || productIds.isEmpty()) {
            // An empty request does not clear an earlier deferred query.
            return;
        }

        if (!billingConnector.isReady()) {
            // 未连接，连接成功后再查询
            pendingProductIds = productIds;
            queryAfterConnect = true;
            return;
        }

        queryAfterConnect = false;
        // elapsedRealtime is used for the duration log because it does not jump with wall-clock
        // changes.
        final long startTime = SystemClock.elapsedRealtime();
        GoogleBillingHelper.queryProductDetails(billingConnector.getClient(), productIds,
                new GoogleBillingHelper.ProductDetailsCallback() {
                    @Override
                    public void onProductDetailsReceived(List productDetailsList) {
                        // Every returned entry is cached by product id, but only entries with
                        // usable price data reach the published list.
                        List detailsList = new ArrayList(productDetailsList.size());
                        for (Object item : productDetailsList) {
                            ProductDetails details = (ProductDetails) item;
                            productDetailsById.put(details.getProductId(), details);
                            SFProductDetails sfDetails = new SFProductDetails();
                            String productType = details.getProductType();
                            String formattedPrice;
                            // A one-time product takes its single offer price. Micros are divided
                            // by 1e6, so 4,990,000 micros becomes 4.99.
                            if ("inapp".equalsIgnoreCase(productType)) {
                                ProductDetails.OneTimePurchaseOfferDetails offerDetails =
                                        details.getOneTimePurchaseOfferDetails();
                                if (offerDetails == null) {
                                    // A product without price data is left out of the published
                                    // list but stays in productDetailsById.
                                    continue;
                                }
                                sfDetails.setCurrency(offerDetails.getPriceCurrencyCode());
                                sfDetails.setPrice(offerDetails.getPriceAmountMicros() / 1E06F);
                                formattedPrice = offerDetails.getFormattedPrice();
                            } else {
                                // Types other than inapp and subs are skipped.
                                if (!"subs".equalsIgnoreCase(productType)) {
                                    continue;
                                }
                                List<ProductDetails.SubscriptionOfferDetails> offerDetailsList =
                                        details.getSubscriptionOfferDetails();
                                if (offerDetailsList == null || offerDetailsList.isEmpty()) {
                                    continue;
                                }
                                // 订阅取第一个优惠的第一个价格阶段
                                List<ProductDetails.PricingPhase> pricingPhaseList = offerDetailsList.get(0)
                                        .getPricingPhases().getPricingPhaseList();
                                // An offer with no pricing phases is skipped instead of being
                                // published without a price.
                                if (pricingPhaseList.isEmpty()) {
                                    continue;
                                }
                                ProductDetails.PricingPhase phase = pricingPhaseList.get(0);
                                sfDetails.setCurrency(phase.getPriceCurrencyCode());
                                sfDetails.setPrice(phase.getPriceAmountMicros() / 1E06F);
                                formattedPrice = phase.getFormattedPrice();
                            }
                            sfDetails.setFormattedPrice(formattedPrice);
                            sfDetails.setProductId(details.getProductId());
                            sfDetails.setProductType(details.getProductType());
                            sfDetails.setName(details.getName());
                            sfDetails.setTitle(details.getTitle());
                            sfDetails.setDescription(details.getDescription());
                            detailsList.add(sfDetails);
                        }
                        // Called even when every entry was skipped, in which case the list is
                        // empty.
                        SdkPlatform.getInstance().setLocaleCurrencies(detailsList);
                        LogManager.info("SFSDK", "Google product details query successfully. "
                                + (SystemClock.elapsedRealtime() - startTime) + "ms");
                    }

                    @Override
                    public void onFailed(int code, String message) {
                        // A failure is only logged; the ids are not kept for a retry.
                        LogManager.error("SFSDK", "Google product details query failed.");
                    }
                });
    }

    @Override
    public void onConnected(BillingClient billingClient) {
        // Both deferred jobs are checked on their own, so a connection can replay a pay and a
        // product query together.
        if (payAfterConnect) {
            payAfterConnect = false;
            // 连接成功，重新发起支付
            UiUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SFOrder processingOrder = GooglePay.this.processingOrder;
                    // processingOrder is cleared before calling pay again, because pay refuses to
                    // start while one is set.
                    GooglePay.this.processingOrder = null;
                    // If the activity has been collected, pay does not start the flow.
                    pay(getActivity(), processingOrder);
                }
            });
        }

        // Runs the product query deferred by queryProductDetails.
        if (queryAfterConnect) {
            queryAfterConnect = false;
            queryProductDetails(pendingProductIds);
        }
    }

    @Override
    public void onConnectionFailed() {
        // Only a deferred pay is failed here. A deferred product query stays flagged and runs
        // after a later successful connection.
        if (payAfterConnect) {
            payAfterConnect = false;
            onCheckFailed(ErrorCode.GOOGLE_BILLING_SERVICE_DISCONNECTED);
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        int responseCode = billingResult.getResponseCode();
        String message = billingResult.getDebugMessage();
        LogManager.info("SFSDK", "Sdk onPurchasesUpdated: responseCode:" + responseCode +
                "; message:" + message);

        // Every non-OK result is recorded as payment_failed with the current processingOrder,
        // which may be null.
        if (responseCode != BillingClient.BillingResponseCode.OK) {
            // 上报支付中失败
            String eventMessage = "[" + GoogleBillingHelper.getResponseMessage(responseCode) + "]" + message;
            AnalyticsManager.getInstance().notifyOrderEvent("payment_failed",
                    processingOrder, responseCode, eventMessage);
        }

        // Every branch except OK with purchases ends in notifyPayFailed, which clears
        // processingOrder. OK with purchases leaves it set until the purchase is finished.
        switch (responseCode) {
            case BillingClient.BillingResponseCode.OK:
                // An OK result that carries no purchases is still treated as a failure, with the
                // generic code.
                if (purchases == null || purchases.isEmpty()) {
                    LogManager.info("SFSDK", "Sdk onPurchasesUpdated: purchases is " +
                            "null or empty");
                    notifyPayFailed(ErrorCode.GOOGLE_BILLING_FAILED, message);
                    break;
                }

                // 处理购买，并校验订单
                processPurchases(purchases);

                // 上报支付成功
                SFOrderResult orderResult = processingOrder == null ? null :
                        processingOrder.getOrderResult();
                // payment_success is sent at most once per game order id, tracked in
                // completedOrderIds for the life of this object. The order time is stamped here,
                // and restoreOrders ages cached orders by that value.
                if (orderResult != null && !completedOrderIds.contains(orderResult.getOrderID())) {
                    // 仅支付中的首次支付成功上报
                    completedOrderIds.add(orderResult.getOrderID());
                    // 前端Order首次支付成功赋时间
                    processingOrder.setOrderTime(System.currentTimeMillis());
                    AnalyticsManager.getInstance().notifyOrder("payment_success",
                            processingOrder);
                }
                break;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                // 通知失败
                LogManager.info("SFSDK", "Sdk onPurchasesUpdated: Transaction was canceled " +
                        "by the user.");
                // A user cancel is reported like any other failure, only with its own error code.
                notifyPayFailed(ErrorCode.GOOGLE_BILLING_USER_CANCELED, message);
                break;
            case BillingClient.BillingResponseCode.SERVICE_TIMEOUT:
                LogManager.info("SFSDK", "Sdk onPurchasesUpdated: The request has reached the maximum timeout before Google Play responds.");
                notifyPayFailed(ErrorCode.GOOGLE_BILLING_SERVICE_TIMEOUT, message);
                break;
            case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
                LogManager.info("SFSDK", "Sdk onPurchasesUpdated: The requested feature is not supported by the Play Store on the current device.");
                notifyPayFailed(ErrorCode.GOOGLE_BILLING_FEATURE_NOT_SUPPORTED, message);
                break;
            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                LogManager.info("SFSDK", "Sdk onPurchasesUpdated: The app is not connected to the Play Store service via the Google Play Billing Library.");
                notifyPayFailed(ErrorCode.GOOGLE_BILLING_SERVICE_DISCONNECTED, message);
                break;
            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                LogManager.info("SFSDK", "Sdk onPurchasesUpdated: The service is currently unavailable.");
                notifyPayFailed(ErrorCode.GOOGLE_BILLING_SERVICE_UNAVAILABLE, message);
                break;
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                LogManager.info("SFSDK", "Sdk onPurchasesUpdated: A user billing error occurred during processing.");
                notifyPayFailed(ErrorCode.GOOGLE_BILLING_BILLING_UNAVAILABLE, message);
                break;
            case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                LogManager.warn("SFSDK", "Sdk onPurchasesUpdated: Requested action on " +
                        "the item failed since it is not owned by the user.");
                notifyPayFailed(ErrorCode.GOOGLE_BILLING_ITEM_NOT_OWNED, message);
                break;
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                LogManager.warn("SFSDK", "Sdk onPurchasesUpdated: The purchase failed " +
                        "because the item is already owned.");
                notifyPayFailed(ErrorCode.GOOGLE_BILLING_ITEM_ALREADY_OWNED, message);
                break;
            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                LogManager.info("SFSDK", "Sdk onPurchasesUpdated: The requested product is not available for purchase.");
                notifyPayFailed(ErrorCode.GOOGLE_BILLING_ITEM_UNAVAILABLE, message);
                break;
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                notifyPayFailed(ErrorCode.GOOGLE_BILLING_DEVELOPER_ERROR, message);
                LogManager.error("SFSDK", "Sdk onPurchasesUpdated: Error resulting from incorrect usage of the API.");
                break;
            case BillingClient.BillingResponseCode.ERROR:
                notifyPayFailed(ErrorCode.GOOGLE_BILLING_ERROR, message);
                LogManager.error("SFSDK", "Sdk onPurchasesUpdated: Fatal error during the API action.");
                break;
            case BillingClient.BillingResponseCode.NETWORK_ERROR:
                LogManager.warn("SFSDK", "Sdk onPurchasesUpdated: A network error occurred during the operation.");
                notifyPayFailed(ErrorCode.GOOGLE_BILLING_NETWORK_ERROR, message);
                break;
            default:
                LogManager.error("SFSDK", "Sdk onPurchasesUpdated unknown type error.");
                // Response codes not listed above fall back to the generic billing failure code.
                notifyPayFailed(ErrorCode.GOOGLE_BILLING_FAILED, message);
        }
    }

    private void processPurchases(List<Purchase> purchases) {
        LogManager.info("SFSDK", "Start process purchases: " +
                purchases.size() + " purchase(s)");
        // An exception from any purchase stops the loop and fails the attempt through
        // cancelPendingPay. Consumes already started for earlier purchases carry on.
        try {
            // 处理所有购买
            for (Purchase purchase : purchases) {
                processPurchase(purchase);
            }
        } catch (Exception e) {
            e.printStackTrace();
            cancelPendingPay();
        }
    }

    /**
     * Purchased items are consumed and then verified on the server; the callback here finishes the
     * game order with notify true or reports failure. Pending items are handled below, and any
     * other state is ignored.
     */
    private void processPurchase(final Purchase purchase) {
        final String localOrderId = getObfuscatedAccountId(purchase);
        LogManager.info("SFSDK", "Begin to process purchase:" +
                purchase.getProducts().get(0) + "; state:" + purchase.getPurchaseState() +
                "; orderId:" + purchase.getOrderId() + ";local orderId:" + localOrderId);
        // 处理付款状态
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            // 购买完成，并消耗
            consumePurchase(purchase, new PayCallback() {
                @Override
                public void onComplete(Counter counter) {
                    LogManager.info("SFSDK", "Sdk process purchase consume success. The orderId:" + localOrderId);
                    // The id is read again from the purchase; it is the same value as
                    // localOrderId.
                    finishPayOrder(getObfuscatedAccountId(purchase), true);
                }

                @Override
                public void onFailed(int code, String error) {
                    LogManager.error("SFSDK", "Sdk process purchase consume failed. The orderId:" + localOrderId);
                    notifyPayFailed(code, error);
                }
            });
            return;
        }

        // During a normal pay the user only sees a dialog and processingOrder is left as it is.
        // Outside a normal pay, the background check is ended with the generic failure code.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
            // 待处理，提示用户
            if (isNormalPay()) {
                Activity activity = getActivity();
                if (activity != null && !activity.isFinishing()
                        && !activity.isDestroyed()) {
                    new ConfirmDialog(activity,
                            getResString("R.string.sf_pending_order_checked_normal"))
                            .showDialog(false, true);
                }
            } else {
                LogManager.info("SFSDK", "You have a pending order. Google orderId:" +
                        purchase.getOrderId());
                cancelPendingPay();
            }
        }
    }
}
