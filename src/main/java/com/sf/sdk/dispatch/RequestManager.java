/*
 * Lazily created singleton that sends get, getSilently and post through the current RequestSender,
 * which setAsync picks. Until setAsync has been called, sender is null, so those calls do nothing
 * and their callbacks never fire. getDirectSender gives a separate, lazily built
 * DirectRequestSender that sends on the calling thread in either mode.
 */
package com.sf.sdk.dispatch;

import java.util.Map;
import java.util.concurrent.ExecutorService;

import com.sf.sdk.core.SdkPlatform;

public class RequestManager {

    /**
     * Created on the first getInstance call.
     */
    private static RequestManager instance;
    private ExecutorService executor;
    private RequestSender sender;
    private RequestSender directSender;

    public static RequestManager getInstance() {
        if (instance == null) {
            instance = new RequestManager();
        }

        return instance;
    }

    /**
     * Acts only after async mode has set executor. shutdownNow stops queued tasks from starting
     * and interrupts running ones.
     */
    public void shutdown() {
        if (this.executor != null) {
            this.executor.shutdownNow();
        }
    }

    public void get(String action, Map params, ResponseCallback callback) {
        if (this.sender != null) {
            this.sender.get(action, params, callback);
        }
    }

    public void getSilently(String action, Map params, ResponseCallback callback) {
        if (this.sender != null) {
            this.sender.getSilently(action, params, callback);
        }
    }

    public RequestSender getDirectSender() {
        if (this.directSender == null) {
            this.directSender = new DirectRequestSender();
        }

        return this.directSender;
    }

    public void post(String action, Map params, ResponseCallback callback) {
        if (this.sender != null) {
            this.sender.post(action, params, callback);
        }
    }

    // Async mode runs requests on the platform executor, otherwise on the calling thread
    public void setAsync(boolean isAsync) {
        // Switching back to synchronous mode leaves executor set, so shutdown can still stop it.
        if (isAsync) {
            executor = SdkPlatform.getInstance().getExecutor();
            this.sender = new ExecutorRequestSender(this.executor);
        } else {
            this.sender = new DirectRequestSender();
        }
    }

    /**
     * Private, so getInstance is the only way to get an instance.
     */
    private RequestManager() {

    }
}
