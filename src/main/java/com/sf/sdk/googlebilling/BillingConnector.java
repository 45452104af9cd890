/*
 * Keeps one Play Billing client connection for the SDK: connect builds a client with the given
 * purchases listener and starts setup, and the state listener sends setup results and disconnects
 * back into this class. Failed setups and service disconnects are retried on a posted runnable
 * after 2, 4 and 8 seconds. Once those retries are used, a failed setup reports
 * onConnectionFailed. The connecting flag is set while a setup call is outstanding and makes
 * connect ignore overlapping calls, and retryCount is reset only by connect.
 */
package com.sf.sdk.googlebilling;

import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.sf.sdk.log.LogManager;
import com.sf.sdk.util.UiUtils;

import java.util.concurrent.TimeUnit;

public class BillingConnector {
    private Context context;
    private PurchasesUpdatedListener purchasesListener;
    private BillingClient billingClient;
    private boolean connecting;
    /**
     * Counts retries posted since the last connect; a successful setup doesn't reset it, so later
     * disconnects draw on the same budget of 3.
     */
    private int retryCount = 0;
    private BillingConnectionCallback connectionCallback;

    /**
     * Retries rerun startConnection on the existing client, keeping the stored callback, listener
     * and retry count.
     */
    private final Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            startConnection();
        }
    };

    /**
     * Builds a client when there is none; connect drops a closed one first, as a closed client
     * can't connect again.
     */
    private void createClient() {
        if (this.billingClient == null) {
            this.billingClient = BillingClient.newBuilder(this.context)
                    .setListener(this.purchasesListener)
                    .enablePendingPurchases()
                    .build();
        }
    }

    private void onDisconnected() {
        LogManager.info("SFSDK", "Google BillingClient service disconnected.");
        this.scheduleRetry();
    }

    private void onSetupFinished(BillingResult billingResult) {
        this.connecting = false;
        UiUtils.removeCallbacks(this.retryRunnable);
        int responseCode = billingResult.getResponseCode();
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            LogManager.info("SFSDK", "Google BillingClient is ready.");
            BillingConnectionCallback billingConnectionCallback = this.connectionCallback;
            if (billingConnectionCallback != null) {
                billingConnectionCallback.onConnected(this.billingClient);
            }
        } else {
            LogManager.error("SFSDK", "Google BillingClient setup failed. code:" + responseCode + ", message:" + billingResult.getDebugMessage());
            // Example: after connect, failed setups at retry counts 0, 1 and 2 post retries after
            // 2, 4 and 8 s; the next failure finds 3 and calls onConnectionFailed instead.
            if (this.retryCount < 3) {
                this.scheduleRetry();
            } else if (this.connectionCallback != null) {
                this.connectionCallback.onConnectionFailed();
            }
        }
    }

    public void connect(Context context, BillingConnectionCallback callback, PurchasesUpdatedListener listener) {
        // A connect made during an outstanding setup is ignored, including its callback and
        // listener.
        if (this.connecting) return;

        // A client that exists but isn't ready is ended and dropped so a new one is built; a ready
        // client is kept and this call's arguments aren't stored.
        if (this.billingClient == null || !this.billingClient.isReady()) {
            try {
                if (billingClient != null) {
                    billingClient.endConnection();
                    billingClient = null;
                }
                this.context = context;
                this.connectionCallback = callback;
                this.purchasesListener = listener;
                this.retryCount = 0;
                this.createClient();
                this.startConnection();
                LogManager.info("SFSDK", "Google BillingClient starts connecting...");
            } catch (Exception e) {
                this.connecting = false;
                e.printStackTrace();
            }
        } else {
            LogManager.error("SFSDK", "Google BillingClient is ready.");
        }
    }

    private void scheduleRetry() {
        this.connecting = false;
        if (this.retryCount < 3) {
            retryCount = this.retryCount + 1;
            // Uses the incremented count as the exponent: 1, 2 and 3 give 2000, 4000 and 8000 ms.
            long delayedTime = TimeUnit.SECONDS.toMillis((long) Math.pow(2.0, Math.min(this.retryCount, 3)));
            UiUtils.removeCallbacks(this.retryRunnable);
            UiUtils.postDelayed(this.retryRunnable, delayedTime);
        }
    }

    private void startConnection() {
        try {
            // Set before the async call; onSetupFinished and scheduleRetry clear it.
            this.connecting = true;
            this.billingClient.startConnection(new BillingClientStateListener() {
                public void onBillingServiceDisconnected() {
                    BillingConnector.this.onDisconnected();
                }

                public void onBillingSetupFinished(BillingResult billingResult) {
                    BillingConnector.this.onSetupFinished(billingResult);
                }
            });
        } catch (Exception e) {
            // A throw from starting the connection takes the same retry path as a failed setup.
            scheduleRetry();
        }

    }

    public void disconnect() {
        // Also ends a setup still in flight and drops a scheduled retry; billingClient is null
        // until connect has built it.
        this.connecting = false;
        UiUtils.removeCallbacks(this.retryRunnable);
        if (this.billingClient != null) {
            LogManager.info("SFSDK", "Google BillingClient can only be used once -- closing connection");
            // The ended client stays in the field, so isReady turns false and a later connect
            // replaces it.
            billingClient.endConnection();
        }
    }

    public BillingClient getClient() {
        return this.billingClient;
    }

    public boolean isReady() {
        return this.billingClient != null && this.billingClient.isReady();
    }

    public interface BillingConnectionCallback {
        void onConnected(BillingClient billingClient);

        void onConnectionFailed();
    }

}
