/*
 * Wraps PackageManager lookups so callers use one call shape across Android versions: on API 33
 * (TIRAMISU) and above the int flags are wrapped in the newer flags objects. The installed check,
 * version and meta-data helpers build on those two wrappers and turn a missing package into a
 * fallback value rather than an exception.
 */
package com.sf.sdk.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import java.util.List;

public abstract class PackageUtils {

    // check the packages have any one installed
    public static boolean isAnyInstalled(Context context, List<String> packages) {
        // Packages are tried in order; a NameNotFoundException moves on to the next name, and the
        // first lookup that does not throw decides the result.
        if (context != null && packages != null && !packages.isEmpty()) {
            PackageManager packageManager = context.getPackageManager();
            for (String packageName : packages) {
                try {
                    ApplicationInfo packageInfo = getApplicationInfo(packageManager, packageName, 0);
                    return packageInfo != null;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
            // Reached when every name threw NameNotFoundException.
            return false;
        }
        Log.w("SFSDK", "checkAppInstalled failed. context or packages is null");
        return false;
    }

    public static PackageInfo getPackageInfo(PackageManager pm, String packageName, int flags) throws PackageManager.NameNotFoundException {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return pm.getPackageInfo(packageName, PackageManager.PackageInfoFlags.of(flags));
        }
        return pm.getPackageInfo(packageName, flags);
    }

    public static ApplicationInfo getApplicationInfo(PackageManager pm, String packageName, int flags) throws PackageManager.NameNotFoundException {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return pm.getApplicationInfo(packageName, PackageManager.ApplicationInfoFlags.of(flags));
        }
        return pm.getApplicationInfo(packageName, flags);
    }

    public static String getVersionName(Context context, String packageName) {
        // Returned when the name is empty or the package is not found; a found package returns its
        // versionName as it is.
        String versionName = "0.0.0";

        if (TextUtils.isEmpty(packageName)) {
            return versionName;
        }

        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = getPackageInfo(manager, packageName, PackageManager.GET_CONFIGURATIONS);
            if (info != null) {
                versionName = info.versionName;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    public static Bundle getMetaData(PackageManager pm, String packageName) {
        try {
            ApplicationInfo applicationInfo = getApplicationInfo(pm, packageName, PackageManager.GET_META_DATA);
            if (applicationInfo != null && applicationInfo.metaData != null) {
                return applicationInfo.metaData;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Bundle.EMPTY is a shared unmodifiable bundle, so callers can read it without a null
        // check but must not write to it.
        return Bundle.EMPTY;
    }

    public static long getVersionCode(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return 0L;
        }

        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = getPackageInfo(manager, packageName, PackageManager.GET_CONFIGURATIONS);
            if (info != null) {
                // From API 28 (P) the long version code is used; older releases only expose the
                // int versionCode, widened here to long.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    return info.getLongVersionCode();
                } else {
                    return info.versionCode;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return 0L;
    }
}
