/*
 * Names of user property actions; each constant's value is exactly its own name, so a constant and
 * its string can stand in for each other.
 */
package com.sf.sdk.config;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface ThinkingAction {
    String user_add = "user_add";
    String user_append = "user_append";
    String user_delete = "user_delete";
    String user_set = "user_set";
    String user_setOnce = "user_setOnce";
    String user_uniqAppend = "user_uniqAppend";
    String user_unset = "user_unset";
}
