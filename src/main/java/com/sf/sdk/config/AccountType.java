/*
 * Integer account kinds; SdkSession matches their string forms against configured login types.
 */
package com.sf.sdk.config;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface AccountType {
    int Visitor = 1;
    int Email = 2;
    int Google = 3;
    int Facebook = 4;
}
