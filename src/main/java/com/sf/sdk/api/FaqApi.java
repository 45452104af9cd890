/*
 * Fetches the public FAQ configuration and returns its top-level entries through the callback. The
 * data array becomes a list of ChannelInfo nodes. Each node is built recursively from one entry
 * and its sub array.
 */
package com.sf.sdk.api;

import com.sf.sdk.net.ApiClient;
import com.sf.sdk.callback.ResultCallback;
import com.sf.sdk.common.constants.ErrorCode;
import com.sf.sdk.net.JsonCallback;
import com.sf.sdk.log.LogManager;
import com.sf.sdk.model.ChannelInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class FaqApi {

    public static void queryFaqs(final ResultCallback callback) {
        new ApiClient.ApiRequest("/ticket/v1/getPublicFaqConfig.api", 3)
                .build().get(new JsonCallback() {

            @Override
            public void onSuccess(JSONObject object) {
                try {
                    List items = new ArrayList<>();
                    JSONArray array = object.optJSONArray("data");
                    // A missing or empty data array is not an error, and the callback receives an
                    // empty list.
                    if (array != null && array.length() > 0) {
                        for (int i = 0; i < array.length(); i++) {
                            // An entry that is not a JSON object throws JSONException, which drops
                            // the partial list and reports PARSE_ERROR with the exception message.
                            items.add(parseFaqItem(array.getJSONObject(i)));
                        }
                    }
                    callback.onSuccess(items);
                } catch (JSONException e) {
                    LogManager.error("SFSDK",
                            "Query questions failed. response parse failed with exception.", e);
                    callback.onFailed(ErrorCode.PARSE_ERROR, e.getMessage());
                }
            }

            @Override
            public void onFailed(int code, String message) {
                callback.onFailed(code, message);
            }
        });
    }

    /**
     * Maps one FAQ entry: name becomes the id, desc becomes the display name, and a non-empty sub
     * array becomes child options parsed the same way, to any depth. Leaf entries get no options
     * set. For example, {name:a, desc:A, sub:[{name:b}]} gives node a with one child, b.
     */
    private static ChannelInfo parseFaqItem(JSONObject item) throws JSONException {
        ChannelInfo faq = new ChannelInfo();
        faq.setId(item.optString("name"));
        faq.setName(item.optString("desc"));
        JSONArray subItems = item.optJSONArray("sub");
        if (subItems != null && subItems.length() > 0) {
            List children = new ArrayList<>();
            for (int i = 0; i < subItems.length(); i++) {
                children.add(parseFaqItem(subItems.getJSONObject(i)));
            }
            faq.setOptions(children);
        }
        return faq;
    }
}
