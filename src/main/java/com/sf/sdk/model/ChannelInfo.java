/*
 * Plain holder for a channel's id, name and list of options, filled through setters.
 */
package com.sf.sdk.model;

import java.util.List;

/**
 * 渠道数据
 */
public class ChannelInfo {

    /**
     * 渠道标识
     */
    private String id;

    /**
     * 渠道名
     */
    private String name;

    /**
     * 渠道可选项
     */
    private List<String> options;

    public String getName() {
        return name;
    }

    /**
     * Returns the stored list itself, so a caller's changes to it are visible here.
     */
    public List<String> getOptions() {
        return options;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setOptions(List<String> options) {
        this.options = options;
    }

    public String getId() {
        return id;
    }
}
