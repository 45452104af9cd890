/*
 * Routes SDK log calls through one static instance to a list of Logger sinks, filtered by a level
 * string. init reads xlog.* keys from the app manifest meta-data, then registers the Android
 * console logger when local logging is on; until that happens the list is empty and every log call
 * does nothing. setLocalEnabled can add or remove that same console logger later. Each dispatch
 * runs inside try/catch, so a failing sink prints a stack trace and skips the remaining sinks for
 * that call instead of throwing to the caller.
 */
package com.sf.sdk.log;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.sf.sdk.util.PackageUtils;

import java.util.ArrayList;
import java.util.List;

public class LogManager {
    private static LogManager instance = new LogManager();
    public static boolean debugEnabled;
    /**
     * Set only after a full, enabled setup; when xlog.enable is false it stays false, so a later
     * init call reads the meta-data again.
     */
    private boolean initialized = false;
    private final List<Logger> listeners = new ArrayList<>();

    /**
     * Compared case-insensitively: DEBUG or INFO lets info through, ERROR blocks warn, and error
     * always passes; e.g. WARN drops info but keeps warn.
     */
    private String level = "DEBUG"; //INFO WARN ERROR
    private boolean enabled = true;
    private boolean localEnabled = true; //android console logger
    private boolean remoteEnabled = false; //remote logger
    private int remoteInterval = 1000;
    private String remoteUrl = "";

    private LogManager() {
    }

    public static void init(Context context) {
        try {
            if (instance.initialized) {
                return;
            }
            instance.loadMetaData(context);
            // Cleared after the settings are read, so a repeated init (possible while not yet
            // initialized) does not stack a second console logger.
            instance.listeners.clear();

            if (!instance.enabled) {
                // disable sdk log
                LogManager.info("SFSDK", "the log is not enabled.");
                return;
            }

            if (instance.localEnabled) {
                instance.listeners.add(instance.getConsoleLogger());
            }

            instance.initialized = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void flush() {
        try {
            for (Logger listener : instance.listeners) {
                listener.flush();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void info(String tag, String msg) {
        try {
            if ("DEBUG".equalsIgnoreCase(instance.level) || "INFO".equalsIgnoreCase(instance.level)) {
                for (Logger listener : instance.listeners) {
                    listener.info(tag, msg);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void error(String tag, String msg, Throwable exception) {
        try {
            for (Logger listener : instance.listeners) {
                listener.error(tag, msg, exception);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void error(String tag, String msg) {
        try {
            for (Logger listener : instance.listeners) {
                listener.error(tag, msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void warn(String tag, String msg) {
        try {
            if ("ERROR".equalsIgnoreCase(instance.level)) {
                return;
            }
            for (Logger listener : instance.listeners) {
                listener.warn(tag, msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setLocalEnabled(boolean localEnabled) {
        instance.localEnabled = localEnabled;
        if (localEnabled) {
            // The console logger is created once and reused, so contains and remove match the
            // instance already in the list; a null field means it was never added.
            if (instance.consoleLogger == null || !instance.listeners.contains(instance.consoleLogger)) {
                instance.listeners.add(instance.getConsoleLogger());
            }
        } else {
            if (instance.consoleLogger != null) {
                instance.listeners.remove(instance.consoleLogger);
            }
        }
    }

    /**
     * Only keys present in the meta-data override the defaults; if the package lookup throws, the
     * exception is caught and every field keeps its current value.
     */
    private void loadMetaData(Context context) {
        try {
            ApplicationInfo applicationInfo = PackageUtils.getApplicationInfo(context.getPackageManager(), context.getPackageName(), PackageManager.GET_META_DATA);
            if (applicationInfo != null && applicationInfo.metaData != null) {
                if (applicationInfo.metaData.containsKey("xlog.enable")) {
                    enabled = applicationInfo.metaData.getBoolean("xlog.enable");
                }
                if (applicationInfo.metaData.containsKey("xlog.level")) {
                    // getString yields null for a non-string value, and then no level test
                    // matches, so info is dropped while warn still goes out.
                    level = applicationInfo.metaData.getString("xlog.level");
                }
                if (applicationInfo.metaData.containsKey("xlog.local")) {
                    localEnabled = applicationInfo.metaData.getBoolean("xlog.local");
                }
                if (applicationInfo.metaData.containsKey("xlog.remote")) {
                    remoteEnabled = applicationInfo.metaData.getBoolean("xlog.remote");
                }
                if (applicationInfo.metaData.containsKey("xlog.remote_interval")) {
                    remoteInterval = applicationInfo.metaData.getInt("xlog.remote_interval");
                }
                if (applicationInfo.metaData.containsKey("xlog.remote_url")) {
                    remoteUrl = applicationInfo.metaData.getString("xlog.remote_url");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private AndroidLogger consoleLogger;

    /**
     * Lazily creates the single AndroidLogger that init and setLocalEnabled both share.
     */
    private AndroidLogger getConsoleLogger() {
        if (consoleLogger == null) {
            consoleLogger = new AndroidLogger();
        }
        return consoleLogger;
    }
}
