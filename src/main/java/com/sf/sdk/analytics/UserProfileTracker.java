/*
 * Routes user-profile operations, named by string, to a ThinkingAnalytics SDK instance. Until
 * setSdk supplies an instance, each operation is queued as a runnable. setSdk then replays the
 * queue in arrival order and empties it.
 */
package com.sf.sdk.analytics;

import cn.thinkingdata.android.ThinkingAnalyticsSDK;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * The user profile related operation handler.
 * All user profile related operation will be cached if the SDK hasn't been initialized.
 */
public abstract class UserProfileTracker {

    private static final List<Runnable> pendingOps = new ArrayList<>();
    private static ThinkingAnalyticsSDK sdk;

    /**
     * The instance is stored before the replay so that each queued runnable, which calls
     * trackUserOp again, reaches the SDK instead of being queued a second time.
     */
    public static void setSdk(ThinkingAnalyticsSDK instance) {
        sdk = instance;
        for (Runnable op: pendingOps) {
            op.run();
        }
        pendingOps.clear();
    }

    public static void trackUserOp(final String opName, final JSONObject props) {
        if (sdk == null) {
            pendingOps.add(new Runnable() {
                @Override
                public void run() {
                    trackUserOp(opName, props);
                }
            });
            return;
        }
        // An op name that matches none of the cases is ignored, and user_delete never reads props.
        switch (opName) {
            case "user_set":
                sdk.user_set(props);
                break;
            case "user_add":
                sdk.user_add(props);
                break;
            case "user_delete":
                sdk.user_delete();
                break;
            case "user_unset":
                // Only the key names of props are used: each key is unset on its own and its value
                // is ignored.
                Iterator<String> iterator = props.keys();
                while (iterator.hasNext()) {
                    String propName = iterator.next();
                    sdk.user_unset(propName, null);
                }
                break;
            case "user_setOnce":
                sdk.user_setOnce(props);
                break;
            case "user_append":
                sdk.user_append(props);
                break;
            case "user_uniqAppend":
                sdk.user_uniqAppend(props);
                break;
        }
    }

}
