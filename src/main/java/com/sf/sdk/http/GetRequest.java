/*
 * Sends its parameters as a GET query string appended to the URL, leaving all connection work to
 * HttpRequest.
 */
package com.sf.sdk.http;

import android.text.TextUtils;

import java.util.Map;

public class GetRequest extends HttpRequest {

    public GetRequest(final String url, Map<String, String> paramMap) {
        super(url, paramMap);
    }

    @Override
    protected String getMethod() {
        return "GET";
    }

    @Override
    protected String getUrl() {
        String url = this.url;
        String query = requestBody.getContent();
        if (!TextUtils.isEmpty(query)) {
            if (url.contains("?")) {
                if (!url.endsWith("&")) {
                    url += "&";
                }
                url += query;
            } else {
                url += "?" + query;
            }
        }
        return url;
    }
}
