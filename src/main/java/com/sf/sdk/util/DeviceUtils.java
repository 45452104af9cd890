package com.sf.sdk.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.sf.sdk.log.LogManager;

import java.util.UUID;

/**
 * Device identifiers and details sent with requests and analytics events.
 */
public abstract class DeviceUtils {

    private static final String DEVICE_ID_KEY = "sf.device.id";

    /** Empty until fetchAdvertisingId has succeeded. */
    private static volatile String advertisingId = "";

    /**
     * A random id made on first use and kept in the SDK's preferences, so it stays the same until
     * the app's data is cleared.
     */
    public static synchronized String getDeviceId() {
        String deviceId = PrefsUtils.getString(DEVICE_ID_KEY);
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
            PrefsUtils.putString(DEVICE_ID_KEY, deviceId);
        }
        return deviceId;
    }

    public static String getAdvertisingId() {
        return advertisingId;
    }

    /**
     * Blocks while Google Play services answers, so it must run off the main thread. Without
     * Play services, or when it fails, the id stays empty and only a warning is logged.
     */
    public static void fetchAdvertisingId(Context context) {
        try {
            AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
            if (info != null && info.getId() != null) {
                advertisingId = info.getId();
            }
        } catch (Exception e) {
            LogManager.warn("SFSDK", "Failed to get the advertising id: " + e);
        }
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Manufacturer and model, e.g. "Google Pixel 8".
     */
    public static String getModel(Context context) {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    /**
     * Width by height in pixels, e.g. "1080x2400".
     */
    public static String getScreenResolution(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels + "x" + metrics.heightPixels;
    }

    /**
     * The mobile network operator's name, empty without a SIM or telephony.
     */
    public static String getCarrierName(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return manager == null ? "" : manager.getNetworkOperatorName();
    }
}
