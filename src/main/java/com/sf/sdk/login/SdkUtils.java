package com.sf.sdk.login;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.sf.sdk.app.AppBootstrap;
import com.sf.sdk.app.SdkSession;
import com.sf.sdk.config.RoleDataType;
import com.sf.sdk.data.SFUser;
import com.sf.sdk.log.LogManager;
import com.sf.sdk.util.Md5Utils;
import com.sf.sdk.util.PackageUtils;

import java.util.Collections;
import java.util.Iterator;
import java.util.Map;

/**
 * SDK-wide helpers: versions, full-screen windows, opening links in other apps, and the signed
 * customer-service link.
 */
public abstract class SdkUtils {

    private static final String SDK_VERSION = "1.0.0";
    private static final String FACEBOOK_PACKAGE = "com.facebook.katana";
    private static final String MARKET_PACKAGE = "com.android.vending";

    public static String getSdkVersion() {
        return SDK_VERSION;
    }

    /**
     * The host app's version name; "0.0.0" when it cannot be read.
     */
    public static String getAppVersion() {
        Context context = AppBootstrap.getApplication();
        return PackageUtils.getVersionName(context, context.getPackageName());
    }

    /**
     * Immersive mode: status and navigation bars stay hidden until the user swipes them in.
     */
    public static void hideSystemUi(Window window) {
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    public static void setFullScreen(Activity activity, boolean fullScreen) {
        if (fullScreen) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * Opens the URL with whatever app handles it. False when no app could open it.
     */
    public static boolean openBrowser(Context context, String url) {
        return startActivity(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * Opens an "intent:" URI or any other URI. False when it cannot be parsed or no app takes it.
     */
    public static boolean openIntentUri(Context context, String uri) {
        try {
            return startActivity(context, Intent.parseUri(uri, Intent.URI_INTENT_SCHEME));
        } catch (Exception e) {
            LogManager.warn("SFSDK", "Failed to parse " + uri + ": " + e);
            return false;
        }
    }

    /**
     * Opens the package's page in the Play Store app. False when that app is missing.
     */
    public static boolean openMarketApp(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        intent.setPackage(MARKET_PACKAGE);
        return startActivity(context, intent);
    }

    /**
     * The context may be the Application, so the activity starts in a new task.
     */
    private static boolean startActivity(Context context, Intent intent) {
        try {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            LogManager.warn("SFSDK", "Failed to open " + intent + ": " + e);
            return false;
        }
    }

    /**
     * With the Facebook app installed, a link that opens the page in that app; otherwise the
     * page URL as given.
     */
    public static String getFacebookUrl(Context context, String pageUrl) {
        if (pageUrl != null && PackageUtils.isAnyInstalled(context, Collections.singletonList(FACEBOOK_PACKAGE))) {
            return "fb://facewebmodal/f?href=" + pageUrl;
        }
        return pageUrl;
    }

    /**
     * Null when the system service is missing.
     */
    public static ActivityManager.MemoryInfo getMemoryInfo(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return null;
        }
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        manager.getMemoryInfo(info);
        return info;
    }

    /**
     * True for the role event types of RoleDataType, 1 to 4.
     */
    public static boolean isValidRoleDataType(Integer type) {
        return type != null && type >= RoleDataType.CREATE_ROLE && type <= RoleDataType.EXIT_GAME;
    }

    /**
     * Adds the app id, the user and a time to the customer-service URL, signed as the MD5 of
     * appId + uid + time + app key, so that the page can trust who is asking.
     */
    public static String buildSignedUrl(String url, SFUser user) {
        SdkSession session = SdkSession.getInstance();
        String time = String.valueOf(System.currentTimeMillis() / 1000);
        String sign = Md5Utils.md5(session.getAppId() + user.getUid() + time + session.getAppKey());
        return Uri.parse(url).buildUpon()
                .appendQueryParameter("appId", session.getAppId())
                .appendQueryParameter("uid", user.getUid())
                .appendQueryParameter("username", user.getName())
                .appendQueryParameter("time", time)
                .appendQueryParameter("sign", sign)
                .build().toString();
    }

    /**
     * For Firebase events: whole numbers as long, other numbers as double, everything else as
     * its text. Null values are left out.
     */
    public static Bundle toBundle(Map params) {
        Bundle bundle = new Bundle();
        for (Iterator it = params.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry entry = (Map.Entry) it.next();
            String key = (String) entry.getKey();
            Object value = entry.getValue();
            if (value instanceof Double || value instanceof Float) {
                bundle.putDouble(key, ((Number) value).doubleValue());
            } else if (value instanceof Number) {
                bundle.putLong(key, ((Number) value).longValue());
            } else if (value != null) {
                bundle.putString(key, value.toString());
            }
        }
        return bundle;
    }
}
