/*
 * Static event-reporting hook whose report method takes a context and an event name.
 */
package com.sf.sdk.api;

import android.content.Context;

public abstract class EventReporter {

    public static void report(Context context, String event) {
    }
}
