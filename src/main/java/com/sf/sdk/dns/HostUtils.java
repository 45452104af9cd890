package com.sf.sdk.dns;

import android.text.TextUtils;
import android.util.Patterns;

/**
 * Checks on the host names that DnsCache is asked to resolve.
 */
public abstract class HostUtils {

    /**
     * A domain name or an IPv4 address; null, empty and IPv6 literals are not.
     */
    public static boolean isValidHost(String host) {
        return !TextUtils.isEmpty(host) && Patterns.DOMAIN_NAME.matcher(host).matches();
    }

    /**
     * An IPv4 address, or an IPv6 literal (the only hosts with a colon).
     */
    public static boolean isIpAddress(String host) {
        return Patterns.IP_ADDRESS.matcher(host).matches() || host.contains(":");
    }
}
