/*
 * Wraps two Facebook SDK calls: the user's friend list from the Graph API, mapped to SFFriend
 * objects, and the deferred app link from an install. Asynchronous results are posted to the UI
 * thread through the given listeners, and a null listener just means no callback.
 */
package com.sf.sdk.social;

import android.content.Context;
import android.net.Uri;

import com.facebook.AccessToken;
import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.applinks.AppLinkData;
import com.sf.sdk.SFRequestResultListener;
import com.sf.sdk.SFResultListener;
import com.sf.sdk.data.SFFriend;
import com.sf.sdk.data.SFSize;
import com.sf.sdk.util.UiUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class FacebookHelper {

    public static void fetchFriends(final SFRequestResultListener<List<SFFriend>> userResultListener) {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // A missing token, an expired token or expired data access fails at once with code 1 and
        // no message; this path calls the listener on the caller's thread, not the UI thread.
        if (accessToken == null || accessToken.isExpired() || accessToken.isDataAccessExpired()) {
            if (userResultListener != null) {
                userResultListener.onFailed(1, null);
            }
            return;
        }
        GraphRequest request = GraphRequest.newMyFriendsRequest(accessToken, new GraphRequest.GraphJSONArrayCallback() {
            @Override
            public void onCompleted(JSONArray array, GraphResponse response) {
                if (array == null) {
                    // A null array means the request failed; the message comes from the response
                    // error when there is one, otherwise null is passed.
                    final FacebookRequestError error = response == null ? null : response.getError();
                    if (userResultListener != null) {
                        UiUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                userResultListener.onFailed(1, error == null ? null : error.getErrorMessage());
                            }
                        });
                    }
                    return;
                }
                int size = array.length();
                final List<SFFriend> friends = new ArrayList<SFFriend>(size);
                for (int i = 0; i < size; i++) {
                    JSONObject json = array.optJSONObject(i);
                    // Entries that are not JSON objects are skipped, so the list can be shorter
                    // than the array.
                    if (json == null) {
                        continue;
                    }
                    SFFriend friend = new SFFriend();
                    // optString yields an empty string for a missing id or name, never null.
                    friend.setId(json.optString("id"));
                    friend.setName(json.optString("name"));
                    JSONObject jsonPictureObj = json.optJSONObject("picture");
                    if (jsonPictureObj != null) {
                        JSONObject jsonDataObj = jsonPictureObj.optJSONObject("data");
                        if (jsonDataObj != null) {
                            friend.setPicture(jsonDataObj.optString("url"));
                            // A size is set only when both keys exist; for example
                            // {"url":"…","width":50,"height":50} gives SFSize(50, 50), and a
                            // non-numeric value reads as 0.
                            if (jsonDataObj.has("width") && jsonDataObj.has("height")) {
                                friend.setPictureSize(new SFSize(
                                    jsonDataObj.optInt("width"),
                                    jsonDataObj.optInt("height")
                                ));
                            }
                        }
                    }
                    friends.add(friend);
                }
                if (userResultListener != null) {
                    UiUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            userResultListener.onSuccess(friends);
                        }
                    });
                }
            }
        });
        request.setHttpMethod(HttpMethod.GET);
        // Returns at once; the callback above runs when the Graph response arrives.
        request.executeAsync();
    }

    public static void fetchDeferredLink(Context context, final SFResultListener<Uri> resultListener) {
        try {
            AppLinkData.fetchDeferredAppLinkData(context, new AppLinkData.CompletionHandler() {
                @Override
                public void onDeferredAppLinkDataFetched(AppLinkData data) {
                    if (data != null && resultListener != null) {
                        Uri targetUri = data.getTargetUri();
                        if (targetUri != null && targetUri.getLastPathSegment() != null) {
                            UiUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    resultListener.onResult(targetUri);
                                }
                            });
                        }
                    }
                }
            });
        } catch (Exception ex) {
            // An exception from starting the fetch is printed and the listener is not called.
            ex.printStackTrace();
        }
    }
}
