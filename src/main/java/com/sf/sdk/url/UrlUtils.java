/*
 * Static helpers for form-style query strings and for reading a stream into text. buildQuery
 * encodes a map into key=value pairs joined by "&". parseQuery splits a query back into an ordered
 * map without decoding it, and readStream joins all lines of a stream.
 */
package com.sf.sdk.url;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public abstract class UrlUtils {

    /**
     * Keys and values must be Strings. A null map gives null, an empty map gives "", and a null
     * value gives "key=". For example, {a: "1 2", b: null} in UTF-8 yields "a=1+2&b=".
     */
    public static String buildQuery(Map params, String charset) {
        if (params == null) {
            return null;
        }
        StringBuilder text = new StringBuilder();
        for (String key : (Set<String>) params.keySet()) {
            String encodedKey = encode(key, charset);
            String encodedValue = params.get(key) != null ? encode((String) params.get(key), charset) : "";
            if (text.length() > 0) {
                text.append("&");
            }
            text.append(encodedKey).append("=").append(encodedValue);
        }
        return text.toString();
    }


    /**
     * Values are kept as written, not URL-decoded. A repeated key keeps its last value at its
     * first position: "a=1&b&a=2=3" gives {a="2=3", b=""}.
     */
    public static Map parseQuery(String query) {
        Map ret = new LinkedHashMap<String, String>();
        if (!TextUtils.isEmpty(query)) {
            String[] parameters = query.split("&");
            for (String parameter : parameters) {
                String[] p = parameter.split("=", 2);
                // "key" without "=" splits into a single element
                ret.put(p[0], p.length > 1 ? p[1] : "");
            }
        }

        return ret;
    }


    private static String encode(String value, String charset) {
        try {
            return URLEncoder.encode(value, charset);
        } catch (UnsupportedEncodingException ex) {
            // An unknown charset falls back to the platform's default encoding.
            return URLEncoder.encode(value);
        }
    }

    /**
     * Line breaks are dropped, so "a\nb" reads as "ab". The stream is read with the default
     * charset and closed through the reader. An IOException leaves the result null.
     */
    public static String readStream(InputStream is) {
        if (is == null) {
            return null;
        }
        String content = null;
        InputStreamReader reader = null;
        try {
            reader = new InputStreamReader(is);
            BufferedReader bufferedReader = new BufferedReader(reader);
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                sb.append(line);
            }
            content = sb.toString();
        } catch (IOException e) {
            e.printStackTrace();
        }  finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return content;
    }
}
