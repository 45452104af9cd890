package com.sf.sdk.plugin;

import android.content.Context;

import com.sf.sdk.model.QueryParams;

/**
 * Plugins are created by class name from the config and initialised by PluginManager.
 */
public interface Plugin {
    /**
     * Params is null when the config entry has no params object.
     */
    void init(Context context, String name, QueryParams params);

    /**
     * Whether the plugin is usable after initialization.
     */
    boolean isReady();

    /**
     * Whether the plugin may be registered at all.
     */
    boolean isAvailable();

    String getName();
}
