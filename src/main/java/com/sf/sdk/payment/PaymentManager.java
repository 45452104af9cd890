/*
 * Singleton front end for payments: it holds the one PaymentComponent set by registerPlugin and
 * forwards lifecycle, query and product-detail calls to it. startPay shows a loading dialog and
 * asks OrderApi for an order. OrderCreateCallback then posts either a success task that calls
 * payComponent.pay or a failure task that reports the error, and both close the dialog. The paying
 * flag covers the order-creation step and the component's isPaying covers its own flow; startPay
 * refuses a new payment while either is true.
 */
package com.sf.sdk.payment;

import android.app.Activity;

import com.sf.sdk.SFRequestResultListener;
import com.sf.sdk.api.OrderApi;
import com.sf.sdk.core.SdkPlatform;
import com.sf.sdk.data.SFOrder;
import com.sf.sdk.data.SFUser;
import com.sf.sdk.dialog.ProgressDialog;
import com.sf.sdk.log.LogManager;
import com.sf.sdk.model.QueryParams;
import com.sf.sdk.plugin.PluginInfo;
import com.sf.sdk.util.DeviceUtils;
import com.sf.sdk.util.UiUtils;

import java.util.List;

public class PaymentManager {

    /**
     * Created lazily on the first getInstance call; every caller shares its flag, dialog and
     * component.
     */
    private static PaymentManager instance;

    private QueryParams payPluginParams;
    PaymentComponent payComponent;
    /**
     * True while an order is being created.
     */
    volatile boolean paying;
    /**
     * Set only when showLoadingDialog finds a live activity; dismissLoadingDialog clears it.
     */
    private ProgressDialog loadingDialog;

    private PaymentManager() {
    }

    private void showLoadingDialog(Activity activity) {
        // No dialog for a null, finishing or destroyed activity; the payment still goes ahead.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) return;
        loadingDialog = new ProgressDialog(activity);
        loadingDialog.show();
    }

    public static PaymentManager getInstance() {
        if (instance == null) {
            instance = new PaymentManager();
        }
        return instance;
    }

    /**
     * payComponent stays null until registerPlugin accepts a plugin; the resulting exception is
     * caught and printed here, as in onDestroy, onPause and queryProductDetails.
     */
    public void onActivityCreate(Activity activity) {
        try {
            payComponent.onCreate(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing visible when no dialog is showing, and any exception from dismiss is dropped.
     */
    final void dismissLoadingDialog() {
        try {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            loadingDialog = null;
        } catch (Exception ignored) {
        }
    }

    public void onPayFailed(final int code, final String message) {
        LogManager.error("SFSDK", "Sdk payment failed. code:" + code + "; message:" + message);
        UiUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SdkPlatform.getInstance().notifyPaymentFailed(code, message);
            }
        });
    }

    public void onPaySuccess(final SFOrder order) {
        // order must already carry its order result, since this log line reads its order id before
        // the notice is posted.
        LogManager.info("SFSDK", "Sdk payment successful. The order id:" + order.getOrderResult().getOrderID());
        UiUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SdkPlatform.getInstance().notifyPaymentSuccess(order);
            }
        });
    }

    public void onDestroy() {
        try {
            payComponent.onDestroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onPause() {
        try {
            payComponent.onPause();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void startPay(final Activity activity, final SFOrder order, final SFUser user) {
        try {
            if (payComponent == null) {
                LogManager.error("SFSDK", "The currentPayComponent is null. Do you call the init method? ");
                return;
            }
            // Example: while OrderApi is still creating an order, paying is true and a second tap
            // only shows the tip; once pay has started, isPaying blocks it instead.
            if (this.payComponent.isPaying() || paying) {
                LogManager.warn("SFSDK", "Paying or creating an order now, just ignore this payment for product id:" + order.getProductID());
                UiUtils.showMessage(activity, "R.string.sf_paying_tip");
                return;
            }
            paying = true;
            showLoadingDialog(activity);
            // A null user throws here and lands in the catch below, which resets paying, closes
            // the dialog and reports the failure.
            OrderApi.createOrder(
                    order,
                    user.getUid(),
                    DeviceUtils.getDeviceId(),
                    new OrderCreateCallback(this, order, activity));
        } catch (Exception e) {
            dismissLoadingDialog();
            paying = false;
            LogManager.error("SFSDK", "Payment failed, failed to create order. message:" + e.getMessage());
            e.printStackTrace();
            onPayFailed(1, e.getMessage());
        }
    }

    public void queryPaymentResult(Activity activity, SFRequestResultListener listener) {
        try {
            if (payComponent == null) {
                LogManager.error("SFSDK", "The currentPayComponent is null. Do you call the init method? ");
                // Returns without calling listener when no component is registered.
                return;
            }
            this.payComponent.queryPayment(activity, listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void queryProductDetails(List list) {
        try {
            this.payComponent.queryProductDetails(list);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void registerPlugin(PluginInfo plugin) {
        if (plugin == null || plugin.getPlugin() == null) {
            LogManager.warn("SFSDK", "Failed to register payment plugin, the plugin is null");
            return;
        }
        // A later successful registration replaces the earlier component.
        if (!(plugin.getPlugin() instanceof PaymentComponent)) {
            LogManager.warn("SFSDK", "Failed to register payment plugin, the plugin is not implement IPayment");
            return;
        }
        this.payComponent = (PaymentComponent) plugin.getPlugin();
        this.payPluginParams = plugin.getParams();
    }
}
