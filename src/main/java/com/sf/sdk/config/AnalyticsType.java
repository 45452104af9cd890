/*
 * String keys naming the three analytics services: Firebase, AppsFlyer and ThinkingData.
 */
package com.sf.sdk.config;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface AnalyticsType {
    String Firebase = "firebase";
    String AppsFlyer = "appsflyer";
    String ThinkingData = "thinkingdata";
}
