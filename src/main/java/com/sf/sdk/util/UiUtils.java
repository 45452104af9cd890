package com.sf.sdk.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import java.util.Locale;

/**
 * Resources looked up by their R name at run time, toasts, and posting to the main thread. Names
 * come as "R.type.name", e.g. "R.string.sf_not_init", and resolve in the application's own
 * package.
 */
public abstract class UiUtils {

    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    /**
     * Returns 0 when the name is not in the "R.type.name" form or no such resource exists.
     */
    public static int getResourceIdByName(Context context, String name) {
        String[] parts = name.split("\\.", 3);
        if (parts.length < 3) {
            return 0;
        }
        return context.getResources().getIdentifier(parts[2], parts[1], context.getPackageName());
    }

    /**
     * Never returns null: an unknown name gives an empty string.
     */
    public static String getStringByName(Context context, String name) {
        int id = getResourceIdByName(context, name);
        return id == 0 ? "" : context.getString(id);
    }

    public static int getColor(Context context, String name) {
        return ContextCompat.getColor(context, getResourceIdByName(context, name));
    }

    public static View findViewByName(View view, String name) {
        return view.findViewById(getResourceIdByName(view.getContext(), name));
    }

    public static View findViewByName(Window window, String name) {
        return window.findViewById(getResourceIdByName(window.getContext(), name));
    }

    public static View findViewByName(Activity activity, String name) {
        return activity.findViewById(getResourceIdByName(activity, name));
    }

    /**
     * Shows a short toast from any thread. The message is either the text itself or a
     * "R.string." name, which is looked up first; an empty text shows nothing.
     */
    public static void showMessage(Context context, String message) {
        final Context appContext = context.getApplicationContext();
        final String text = message != null && message.startsWith("R.string.")
                ? getStringByName(context, message) : message;
        if (TextUtils.isEmpty(text)) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(appContext, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Always posts, even when called on the main thread, so the task runs after the caller
     * returns.
     */
    public static void runOnUiThread(Runnable runnable) {
        MAIN_HANDLER.post(runnable);
    }

    public static void postDelayed(Runnable runnable, long delayMillis) {
        MAIN_HANDLER.postDelayed(runnable, delayMillis);
    }

    public static void removeCallbacks(Runnable runnable) {
        MAIN_HANDLER.removeCallbacks(runnable);
    }

    public static boolean isOnMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * The device's language as a BCP 47 tag such as "en-US", the form an Accept-Language header
     * takes.
     */
    public static String getLocale() {
        return Locale.getDefault().toLanguageTag();
    }
}
