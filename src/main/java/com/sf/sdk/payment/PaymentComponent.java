package com.sf.sdk.payment;

import android.app.Activity;

import com.sf.sdk.SFRequestResultListener;
import com.sf.sdk.data.SFOrder;
import com.sf.sdk.plugin.Plugin;

import java.util.List;

/**
 * Payment plugin contract; PaymentManager forwards its lifecycle, query, pay and product details
 * calls here and catches what they throw.
 */
public interface PaymentComponent extends Plugin {

    /**
     * 注销支付组件
     */
    void onDestroy();

    /**
     * 注册支付组件
     */
    void onCreate(Activity activity);

    /**
     * 查询支付信息
     */
    void queryPayment(Activity activity, SFRequestResultListener listener);

    /**
     * 支付
     */
    void pay(Activity activity, SFOrder sfOrder);

    /**
     * 查询商品信息
     */
    void queryProductDetails(List list);

    /**
     * Called through PaymentManager.onPause.
     */
    void onPause();

    /**
     * 是否在支付中
     */
    boolean isPaying();

}
