/*
 * Sends each request on the calling thread by building a GetRequest or PostRequest and executing
 * it at once with the callback. getSilently marks the request silent and getOnce marks it
 * cancelled before it runs; get and post set neither flag.
 */
package com.sf.sdk.dispatch;

import java.util.Map;

import com.sf.sdk.http.GetRequest;
import com.sf.sdk.http.PostRequest;

public class DirectRequestSender implements RequestSender {

    @Override
    public void post(String action, Map params, ResponseCallback callback) {
        PostRequest postRequest = new PostRequest(action, params);
        postRequest.execute(callback);
    }

    @Override
    public void getSilently(String action, Map params, ResponseCallback callback) {
        GetRequest getRequest = new GetRequest(action, params);
        getRequest.setSilent(true);
        getRequest.execute(callback);
    }

    @Override
    public void getOnce(String action, Map params, ResponseCallback callback) {
        GetRequest getRequest = new GetRequest(action, params);
        getRequest.setCancelled(true);
        getRequest.execute(callback);
    }

    @Override
    public void get(String action, Map params, ResponseCallback callback) {
        GetRequest getRequest = new GetRequest(action, params);
        getRequest.execute(callback);
    }
}
