package com.sf.sdk.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date formatting for reports and parsing of the HTTP Date header. Forms without a time zone use
 * UTC, so that they differ from the device-time forms that pass the device's zone.
 */
public abstract class DateUtils {

    private static final String DEFAULT_PATTERN = "yyyy-MM-dd HH:mm:ss";
    /** RFC 1123, the form of the HTTP Date header, e.g. "Tue, 15 Nov 1994 08:12:31 GMT". */
    private static final String HTTP_DATE_PATTERN = "EEE, dd MMM yyyy HH:mm:ss zzz";
    private static final TimeZone UTC = TimeZone.getTimeZone("UTC");

    public static String formatDate(TimeZone timeZone, String pattern, long timeMillis) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(timeZone);
        return format.format(new Date(timeMillis));
    }

    public static String format(String pattern, long timeMillis) {
        return formatDate(UTC, pattern, timeMillis);
    }

    public static String format(long timeMillis) {
        return formatDate(UTC, DEFAULT_PATTERN, timeMillis);
    }

    public static String now() {
        return format(System.currentTimeMillis());
    }

    public static String now(TimeZone timeZone) {
        return formatDate(timeZone, DEFAULT_PATTERN, System.currentTimeMillis());
    }

    /**
     * Returns null for a null or unparsable header value.
     */
    public static Date parseDate(String httpDate) {
        if (httpDate == null) {
            return null;
        }
        try {
            return new SimpleDateFormat(HTTP_DATE_PATTERN, Locale.US).parse(httpDate);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * The server's Date header in the report form; a header that does not parse is returned as
     * it came, null included.
     */
    public static String formatServerDate(String httpDate) {
        Date date = parseDate(httpDate);
        return date == null ? httpDate : format(date.getTime());
    }
}
