// Stand-in for ThinkingData's analytics SDK configuration (that SDK is not served here): the app id
// and the receiving server's URL that ThinkingAnalyticsSDK sends its events to.
package cn.thinkingdata.android;

import android.content.Context;

public class TDConfig {

    final Context context;
    final String appId;
    final String serverUrl;

    private TDConfig(Context context, String appId, String serverUrl) {
        this.context = context.getApplicationContext() == null ? context : context.getApplicationContext();
        this.appId = appId;
        this.serverUrl = serverUrl;
    }

    public static TDConfig getInstance(Context context, String appId, String serverUrl) {
        return new TDConfig(context, appId, serverUrl);
    }
}
