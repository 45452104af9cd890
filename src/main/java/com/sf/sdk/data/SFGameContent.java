package com.sf.sdk.data;

/**
 * The content of a Facebook game request. filters is "app_users", "app_non_users", or anything
 * else for everybody.
 */
public class SFGameContent {

    private String title;
    private String message;
    private String filters;

    public String getFilters() {
        return filters;
    }

    public String getMessage() {
        return message;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setFilters(String filters) {
        this.filters = filters;
    }
}
