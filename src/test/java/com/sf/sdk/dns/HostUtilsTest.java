/*
 * Checks HostUtils's static host tests on sample inputs: isValidHost accepts a domain name or a
 * dotted IPv4 address and rejects null, empty or space-containing text, while isIpAddress accepts
 * IPv4 and IPv6 literals but not names.
 */
package com.sf.sdk.dns;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HostUtilsTest {

    @Test
    public void hostsAreDomainNamesOrIpv4Addresses() {
        assertTrue(HostUtils.isValidHost("api.example.com"));
        assertTrue(HostUtils.isValidHost("10.0.0.1"));
        assertFalse(HostUtils.isValidHost(null));
        assertFalse(HostUtils.isValidHost(""));
        assertFalse(HostUtils.isValidHost("api example.com"));
    }

    @Test
    public void ipAddressesAreIpv4OrIpv6Literals() {
        assertTrue(HostUtils.isIpAddress("10.0.0.1"));
        assertTrue(HostUtils.isIpAddress("2001:db8::1"));
        assertFalse(HostUtils.isIpAddress("api.example.com"));
    }
}
