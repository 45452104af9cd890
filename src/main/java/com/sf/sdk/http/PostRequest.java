/*
 * Sends its parameters as a POST body, using the URL as given; HttpRequest.execute writes the form
 * body because the method is POST.
 */
package com.sf.sdk.http;

import java.util.Map;

public class PostRequest extends HttpRequest {

    public PostRequest(String url, Map<String, String> paramMap) {
        super(url, paramMap);
    }

    @Override
    protected String getMethod() {
        return "POST";
    }

    @Override
    protected String getUrl() {
        return url;
    }

}
