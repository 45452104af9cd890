/*
 * Last step before the purchase screen. It caches the returned details and launches the billing
 * flow tagged with the user id and processingOrder, and the result comes back through
 * GooglePay.onPurchasesUpdated. A failed query closes progress and fails the pay with the billing
 * response code.
 */
package com.sf.sdk.plugin.payment.google;

import com.android.billingclient.api.ProductDetails;
import com.sf.sdk.googlebilling.GoogleBillingHelper;

import java.util.List;

class ProductDetailsPayCallback implements GoogleBillingHelper.ProductDetailsCallback {
    final PurchaseQueryCallback queryCallback;

    ProductDetailsPayCallback(PurchaseQueryCallback queryCallback) {
        this.queryCallback = queryCallback;
    }

    @Override
    public void onProductDetailsReceived(List productDetailsList) {
        // 关闭进度
        queryCallback.pay.dismissProgress();

        // 直接拉起支付
        ProductDetails productDetails = (ProductDetails) productDetailsList.get(0);
        // Only one product id was requested, so the first entry is the product being bought.
        queryCallback.pay.productDetailsById.put(productDetails.getProductId(), productDetails);
        GoogleBillingHelper.launchBillingFlow(queryCallback.pay.billingConnector.getClient(), queryCallback.activity,
                queryCallback.userId, queryCallback.pay.processingOrder, productDetails);
    }

    @Override
    public void onFailed(int responseCode, String message) {
        // 查询商品失败
        queryCallback.pay.dismissProgress();
        queryCallback.pay.notifyPayFailed(responseCode, message);
    }
}
