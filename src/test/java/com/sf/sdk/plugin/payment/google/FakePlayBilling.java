/*
 * Stands in for the billing client inside the registered GooglePay, so payment code runs without
 * Play. install finds PaymentManager's payComponent and the connector's billingClient by
 * reflection and puts this object there. Tests then fill owned and products, and the overrides
 * answer from those lists on the caller's thread. The static helpers build library objects from
 * JSON, and handBack ends a flow by calling the listener the connector registered. A consume with
 * consumeCode 0 removes the purchase from owned, so later queries see only what remains.
 */
package com.sf.sdk.plugin.payment.google;

import android.app.Activity;

import com.android.billingclient.api.*;
import com.sf.sdk.payment.PaymentManager;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Google Play's side of billing in the tests: a connected client that answers from the purchases
 * and products a test gives it and consumes as Play would. install() puts it in place of the
 * client that the registered GooglePay built.
 */
public class FakePlayBilling extends BillingClient {
    /**
     * queryPurchasesAsync answers with these purchases, and a consume with code 0 removes the one
     * with the matching token.
     */
    public final List<Purchase> owned = new ArrayList<>();
    public final List<ProductDetails> products = new ArrayList<>();
    /**
     * Tokens consumed while consumeCode was 0, in call order.
     */
    public final List<String> consumed = new ArrayList<>();
    /** The response code consumeAsync answers with. */
    public int consumeCode;
    /**
     * Counts launchBillingFlow calls; launching produces no purchase, and handBack delivers one.
     */
    public int launched;
    private GooglePay pay;

    /**
     * The cast needs payComponent to be a GooglePay that already has its billingConnector, so call
     * this after payment setup and before the flow under test.
     */
    public static FakePlayBilling install() throws Exception {
        Field component = PaymentManager.class.getDeclaredField("payComponent");
        component.setAccessible(true);
        FakePlayBilling play = new FakePlayBilling();
        play.pay = (GooglePay) component.get(PaymentManager.getInstance());
        // getDeclaredField looks only at the connector's runtime class, so billingClient must be
        // declared there and not in a superclass.
        Field client = play.pay.billingConnector.getClass().getDeclaredField("billingClient");
        client.setAccessible(true);
        client.set(play.pay.billingConnector, play);
        return play;
    }

    static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).build();
    }

    /** A store product as Play lists it, priced in micros. */
    public static ProductDetails product(String id, long micros, String currency) throws Exception {
        // ProductDetails has no public constructor, so its private String constructor, which
        // parses the listing JSON, is opened by reflection.
        Constructor<ProductDetails> c = ProductDetails.class.getDeclaredConstructor(String.class);
        c.setAccessible(true);
        // The formatted price divides micros by 1e6, so 1990000 micros in USD reads USD 1.99.
        return c.newInstance("{\"productId\":\"" + id + "\",\"type\":\"inapp\",\"title\":\"" + id
                + "\",\"name\":\"" + id + "\",\"description\":\"\",\"oneTimePurchaseOfferDetails\":"
                + "{\"priceAmountMicros\":" + micros + ",\"priceCurrencyCode\":\"" + currency
                + "\",\"formattedPrice\":\"" + currency + " " + micros / 1e6 + "\",\"offerIdToken\":\"o\"}}");
    }

    /**
     * The purchase Play makes for the flow being paid, carrying its order and user ids; JSON state
     * 4 is pending, 0 bought.
     */
    public Purchase purchaseOfPayingOrder(String token, boolean pending) throws Exception {
        // Reads the order id and real product id from GooglePay's processingOrder, so call this
        // only while a flow is under way.
        return purchase(pay.processingOrder.getOrderResult().getOrderID(), pay.getUserId(),
                pay.processingOrder.getOrderResult().getRealProductID(), token, pending);
    }

    public static Purchase purchase(String orderId, String uid, String productId, String token,
                                    boolean pending) throws Exception {
        return new Purchase("{\"orderId\":\"GPA." + token + "\",\"packageName\":\"p\",\"productId\":\""
                + productId + "\",\"purchaseTime\":1,\"purchaseState\":" + (pending ? 4 : 0)
                + ",\"purchaseToken\":\"" + token + "\",\"quantity\":1,\"acknowledged\":false"
                + (orderId == null ? "" : ",\"obfuscatedAccountId\":\"" + orderId
                + "\",\"obfuscatedProfileId\":\"" + uid + "\"") + "}", "sig");
    }

    /** Ends the launched flow: hands the purchase to the listener the SDK registered. */
    public void handBack(Purchase purchase) throws Exception {
        // Fetches the connector's purchasesListener by reflection and calls it with OK and this
        // one purchase, as Play does when a flow ends.
        Field listener = pay.billingConnector.getClass().getDeclaredField("purchasesListener");
        listener.setAccessible(true);
        ((PurchasesUpdatedListener) listener.get(pay.billingConnector))
                .onPurchasesUpdated(result(BillingResponseCode.OK), Collections.singletonList(purchase));
    }

    /**
     * The client always reports itself ready and connected, and startConnection reports OK (0) at
     * once, so setup never waits.
     */
    @Override public boolean isReady() { return true; }
    @Override public int getConnectionState() { return ConnectionState.CONNECTED; }
    @Override public void startConnection(BillingClientStateListener l) { l.onBillingSetupFinished(result(0)); }
    @Override public void endConnection() { }

    @Override
    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener l) {
        // Every query, whatever its params, answers with all owned purchases in a new list, so
        // changes the caller makes do not reach owned.
        l.onQueryPurchasesResponse(result(0), new ArrayList<>(owned));
    }

    @Override
    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener l) {
        // The requested ids are ignored here too, so a test lists only the products it wants
        // found.
        l.onProductDetailsResponse(result(0), new ArrayList<>(products));
    }

    @Override
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        launched++;
        return result(0);
    }

    @Override
    public void consumeAsync(ConsumeParams params, ConsumeResponseListener l) {
        // Any non-zero code leaves the purchase owned and is reported to the listener like a
        // failed consume.
        if (consumeCode == 0) {
            consumed.add(params.getPurchaseToken());
            owned.removeIf(p -> p.getPurchaseToken().equals(params.getPurchaseToken()));
        }
        l.onConsumeResponse(result(consumeCode), params.getPurchaseToken());
    }

    // Not used by the SDK.
    @Override public BillingResult isFeatureSupported(String f) { return null; }
    @Override public BillingResult showAlternativeBillingOnlyInformationDialog(Activity a, AlternativeBillingOnlyInformationDialogListener l) { return null; }
    @Override public BillingResult showExternalOfferInformationDialog(Activity a, ExternalOfferInformationDialogListener l) { return null; }
    @Override public BillingResult showInAppMessages(Activity a, InAppMessageParams p, InAppMessageResponseListener l) { return null; }
    @Override public void acknowledgePurchase(AcknowledgePurchaseParams p, AcknowledgePurchaseResponseListener l) { }
    @Override public void createAlternativeBillingOnlyReportingDetailsAsync(AlternativeBillingOnlyReportingDetailsListener l) { }
    @Override public void createExternalOfferReportingDetailsAsync(ExternalOfferReportingDetailsListener l) { }
    @Override public void getBillingConfigAsync(GetBillingConfigParams p, BillingConfigResponseListener l) { }
    @Override public void isAlternativeBillingOnlyAvailableAsync(AlternativeBillingOnlyAvailabilityListener l) { }
    @Override public void isExternalOfferAvailableAsync(ExternalOfferAvailabilityListener l) { }
    @Override public void queryPurchaseHistoryAsync(QueryPurchaseHistoryParams p, PurchaseHistoryResponseListener l) { }
    @Override public void queryPurchaseHistoryAsync(String t, PurchaseHistoryResponseListener l) { }
    @Override public void queryPurchasesAsync(String t, PurchasesResponseListener l) { }
    @Override public void querySkuDetailsAsync(SkuDetailsParams p, SkuDetailsResponseListener l) { }
}
