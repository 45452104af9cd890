/*
 * Forwards each Logger call to android.util.Log at the matching priority (info, error, warn);
 * flush has nothing to push and stays empty.
 */
package com.sf.sdk.log;

import android.util.Log;

public class AndroidLogger implements Logger {

    @Override
    public void flush(){
    }

    @Override
    public void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    @Override
    public void error(String tag, String msg, Throwable exception) {
        Log.e(tag, msg, exception);
    }

    @Override
    public void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    @Override
    public void warn(String tag, String msg) {
        Log.w(tag, msg);
    }
}
