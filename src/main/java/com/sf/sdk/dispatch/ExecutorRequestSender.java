/*
 * Runs each request as a task on a supplied ExecutorService, so the call returns at once and the
 * callback fires on an executor thread. The requests are built the same way as in
 * DirectRequestSender. The three GET methods catch any exception from building or running the
 * request and print its stack trace. post has no catch, so an exception there leaves its task.
 */
package com.sf.sdk.dispatch;

import java.util.Map;
import java.util.concurrent.ExecutorService;

import com.sf.sdk.http.GetRequest;
import com.sf.sdk.http.PostRequest;

public class ExecutorRequestSender implements RequestSender {

    /**
     * Supplied by the caller and never shut down here; RequestManager.shutdown stops the executor
     * it passed in.
     */
    private final ExecutorService executor;

    public ExecutorRequestSender(ExecutorService executor) {
        this.executor = executor;
    }

    @Override
    public void post(final String action, final Map params, final ResponseCallback callback) {
        // Once the executor has been shut down, execute may throw RejectedExecutionException in
        // the caller's thread instead of queuing the task.
        this.executor.execute(new Runnable() {

            @Override
            public void run() {
                PostRequest postRequest = new PostRequest(action, params);
                postRequest.execute(callback);
            }
        });
    }

    @Override
    public void getSilently(final String action, final Map params, final ResponseCallback callback) {
        this.executor.execute(new Runnable() {

            @Override
            public void run() {
                try {
                    GetRequest getRequest = new GetRequest(action, params);
                    getRequest.setSilent(true);
                    getRequest.execute(callback);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void getOnce(final String action, final Map params, final ResponseCallback callback) {
        this.executor.execute(new Runnable() {

            @Override
            public void run() {
                try {
                    GetRequest getRequest = new GetRequest(action, params);
                    getRequest.setCancelled(true);
                    getRequest.execute(callback);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void get(final String action, final Map params, final ResponseCallback callback) {
        this.executor.execute(new Runnable() {

            @Override
            public void run() {
                try {
                    GetRequest getRequest = new GetRequest(action, params);
                    getRequest.execute(callback);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
