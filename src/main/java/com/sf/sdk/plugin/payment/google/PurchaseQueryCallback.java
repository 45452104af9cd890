/*
 * First step of a pay once the billing client is ready: it looks for an unconsumed purchase of the
 * same product by the same user before buying again. A match that carries a game order id is
 * recovered through ConsumeRecoverRunnable, which drops the new attempt. Otherwise product details
 * for the single product id are requested, and ProductDetailsPayCallback launches the purchase.
 * The progress dialog shown by startPayFlow stays open until one of those closes it.
 */
package com.sf.sdk.plugin.payment.google;

import android.app.Activity;
import android.text.TextUtils;

import com.android.billingclient.api.Purchase;
import com.sf.sdk.googlebilling.GoogleBillingHelper;
import com.sf.sdk.log.LogManager;
import com.sf.sdk.util.UiUtils;

import java.util.ArrayList;
import java.util.List;

class PurchaseQueryCallback implements GoogleBillingHelper.PurchasesCallback {
    final GooglePay pay;
    final String userId;
    final String productId;
    final Activity activity;

    PurchaseQueryCallback(GooglePay pay, String userId, String productId,
                          Activity activity) {
        this.pay = pay;
        this.userId = userId;
        this.productId = productId;
        this.activity = activity;
    }

    void onQueryPurchases(List purchases) {
        // 查找当前用户该商品未消耗的购买
        Purchase purchase = null;
        purchases = GoogleBillingHelper.filterPurchasesByProfile(purchases, userId, productId);
        if (purchases != null && !purchases.isEmpty()) {
            purchase = (Purchase) purchases.get(0);
        }

        // A matching purchase without a game order id does not block; the new pay goes ahead as if
        // none had been found.
        if (purchase != null && !TextUtils.isEmpty(pay.getObfuscatedAccountId(purchase))) {
            // 存在未完成的购买，先处理
            UiUtils.runOnUiThread(new ConsumeRecoverRunnable(this, purchase));
            return;
        }

        LogManager.info("SFSDK", "Sdk check before pay: no history " +
                "unconsumed purchase order");
        // 无未完成订单，查询商品，拉取支付
        List productIds = new ArrayList();
        productIds.add(productId);
        // The list holds just the requested product, so ProductDetailsPayCallback can take its
        // first entry.
        GoogleBillingHelper.queryProductDetails(pay.billingConnector.getClient(), productIds,
                new ProductDetailsPayCallback(this));
    }

    @Override
    public void accept(Object result) {
        onQueryPurchases((List) result);
    }
}
