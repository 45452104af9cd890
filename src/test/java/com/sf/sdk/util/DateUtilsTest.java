/*
 * Checks how DateUtils parses HTTP date headers and how it formats times, which uses UTC unless a
 * zone is given.
 */
package com.sf.sdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DateUtilsTest {
    private static final String HTTP_DATE = "Tue, 15 Nov 1994 08:12:31 GMT";

    @Test
    public void theHttpDateHeaderParsesAndAnythingElseGivesNull() {
        // This is the RFC 1123 form, and 784887151000 is that instant in milliseconds since the
        // epoch; null or other text gives null.
        assertEquals(784887151000L, DateUtils.parseDate(HTTP_DATE).getTime());
        assertNull(DateUtils.parseDate(null));
        assertNull(DateUtils.parseDate("yesterday"));
    }

    @Test
    public void serverDatesAreReportedInUtcOrPassedOnWhenUnparsable() {
        assertEquals("1994-11-15 08:12:31", DateUtils.formatServerDate(HTTP_DATE));
        // A server date that cannot be parsed is returned unchanged, and only null input gives
        // null.
        assertEquals("yesterday", DateUtils.formatServerDate("yesterday"));
        assertNull(DateUtils.formatServerDate(null));
    }

    @Test
    public void formsWithoutAZoneUseUtc() {
        assertEquals("1970-01-01 00:00", DateUtils.format("yyyy-MM-dd HH:mm", 0L));
        assertEquals("1970-01-01 00:00:00", DateUtils.format(0L));
        // Epoch 0 in GMT+8 is eight hours ahead, hence 08:00.
        assertEquals("1970-01-01 08:00", DateUtils.formatDate(TimeZone.getTimeZone("GMT+8"), "yyyy-MM-dd HH:mm", 0L));
    }
}
