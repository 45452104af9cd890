/*
 * Integer codes 1 to 4 for role events: creating, entering, levelling up, exiting.
 */
package com.sf.sdk.config;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface RoleDataType {
    int CREATE_ROLE = 1;
    int ENTER_GAME = 2;
    int LEVEL_UP = 3;
    int EXIT_GAME = 4;
}
