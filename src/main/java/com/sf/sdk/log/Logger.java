/*
 * Contract for the sinks LogManager fans messages out to; error comes with and without a
 * Throwable.
 */
package com.sf.sdk.log;

public interface Logger {
    public void flush();

    public void info(String tag, String msg);

    public void error(String tag, String msg, Throwable exception);

    public void error(String tag, String msg);

    public void warn(String tag, String msg);
}
