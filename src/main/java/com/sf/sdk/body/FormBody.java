/*
 * Builds a form-encoded request body: UrlUtils.buildQuery turns the map into a query string, and
 * StringBody gives it the x-www-form-urlencoded type with the charset. The one-argument
 * constructor uses UTF-8.
 */
package com.sf.sdk.body;

import java.util.Map;

import com.sf.sdk.url.UrlUtils;

public class FormBody extends StringBody {

    @SuppressWarnings({"unchecked","rawtypes"})
    public FormBody(Map data, String charsetName) {
        super(UrlUtils.buildQuery(data, charsetName), "application/x-www-form-urlencoded", charsetName);
    }

    @SuppressWarnings({"unchecked","rawtypes"})
    public FormBody(Map data) {
        this(data, "UTF-8");
    }
}
