/*
 * Collects string key-value pairs in a HashMap and renders them as one "key=value" line each.
 * Putting the same key again overwrites its value, and a null value prints as "null". Lines come
 * out in the HashMap's iteration order, which does not follow insertion order.
 */
package com.sf.sdk.model;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class QueryParams {

    @NonNull
    private final Map<String, String> params = new HashMap<>();

    public void put(@NonNull String k, String v) {
        params.put(k, v);
    }

    @NonNull
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        Set<String> keys = params.keySet();
        for (String key : keys) {
            sb.append(key).append("=").append(params.get(key)).append("\n");
        }
        return sb.toString();
    }
}
