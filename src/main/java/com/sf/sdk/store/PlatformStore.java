/*
 * Saves a platform id and name under two preference keys through PrefsUtils. savePlatform writes
 * both keys, and each getter reads one back.
 */
package com.sf.sdk.store;

import com.sf.sdk.util.PrefsUtils;

public abstract class PlatformStore {

    private static final String PLATFORM_ID_KEY = "sf.store.platform_id";
    private static final String PLATFORM_NAME_KEY = "sf.store.platform_name";

    public static String getPlatformId() {
        return PrefsUtils.getString(PLATFORM_ID_KEY);
    }

    /**
     * Writes the two keys one after the other, so a later getPlatformId and getPlatformName read
     * values from the same save.
     */
    public static void savePlatform(String platformId, String platformName) {
        PrefsUtils.putString(PLATFORM_ID_KEY, platformId);
        PrefsUtils.putString(PLATFORM_NAME_KEY, platformName);
    }

    public static String getPlatformName() {
        return PrefsUtils.getString(PLATFORM_NAME_KEY);
    }
}
