/*
 * Holds one plugin entry parsed from the config: its type, which picks the manager it is
 * registered with, the name passed to init, the class name used for reflection and as the
 * analytics registration key, the delay flag, the init params, and the plugin instance, which
 * stays null when the class name is empty.
 */
package com.sf.sdk.plugin;

import com.sf.sdk.model.QueryParams;

public class PluginInfo {
    private String type;
    private String name;
    private String className;
    private boolean delay;
    private QueryParams params;
    private Plugin plugin;

    public String getClassName() {
        return className;
    }

    public String getName() {
        return name;
    }

    public QueryParams getParams() {
        return params;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setDelay(boolean delay) {
        this.delay = delay;
    }

    public void setParams(QueryParams params) {
        this.params = params;
    }

    public void setPlugin(Plugin plugin) {
        this.plugin = plugin;
    }

    public Plugin getPlugin() {
        return plugin;
    }

    public String getType() {
        return type;
    }

    public boolean isDelay() {
        return delay;
    }
}
