/*
 * Static hooks that an Application subclass forwards its lifecycle calls to, so that SDK setup
 * runs only in the app's main process. attachBaseContext starts logging and switches the request
 * manager to async mode. init keeps the Application, attaches it to the platform and, in the main
 * process, loads plugins and starts the advertising id fetch. onTerminate flushes the log and
 * shuts the request manager down. The main-process test compares the current process name with the
 * package name. The only state is the static Application field.
 */
package com.sf.sdk.app;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.sf.sdk.core.SdkPlatform;
import com.sf.sdk.dispatch.RequestManager;
import com.sf.sdk.domain.DomainManager;
import com.sf.sdk.log.LogManager;
import com.sf.sdk.plugin.PluginManager;
import com.sf.sdk.util.DeviceUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class AppBootstrap {
    /**
     * Null until init runs; SdkSession.getAppKeys reads it through getApplication, so that depends
     * on init having been called first.
     */
    private static Application application;

    /**
     * If the name lookup throws, the process is treated as the main one, so setup still runs
     * rather than being skipped.
     */
    private static boolean isMainProcess(Context context) {
        try {
            return context.getPackageName().equals(getProcessName(context));
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }

    /**
     * Scans the running processes for this pid and returns the empty string when none matches,
     * which makes isMainProcess false.
     */
    private static String getProcessName(Context context) {
        int pid = android.os.Process.myPid();
        String processName = "";
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
            if (process.pid == pid) {
                processName = process.processName;
            }
        }
        return processName;
    }

    /**
     * Meant for Application.onTerminate: flushes the log and stops the request executor.
     */
    public static void onTerminate(Application app) {
        if (isMainProcess(app)) {
            LogManager.flush();
            RequestManager.getInstance()
                    .shutdown();
        }
    }

    public static void init(Application app) {
        // Stored before the process check, so getApplication returns the app in every process, not
        // just the main one.
        application = app;
        SdkPlatform.getInstance()
                .attachApplication(app);

        if (isMainProcess(app)) {
            DomainManager.setDomainListener(null);

            LogManager.info("SFSDK", "Start loading plugins.");
            PluginManager.getInstance()
                    .initAll(app);

            // The advertising id is fetched on its own thread so init does not wait for it; the
            // thread ends once the fetch is done.
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    DeviceUtils.fetchAdvertisingId(app);
                }
            });
            executor.shutdown();
        }
    }

    public static void onConfigurationChanged(Configuration newConfig) {
    }

    public static void attachBaseContext(Context context) {
        if (isMainProcess(context)) {
            LogManager.init(context);

            RequestManager.getInstance()
                    .setAsync(true);
        }
    }

    public static Application getApplication() {
        return application;
    }
}
