/*
 * Lowercase string keys for five community platforms, each value matching its own constant's name.
 */
package com.sf.sdk.config;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface CommunityType {
    String Facebook = "facebook";
    String Twitter = "twitter";
    String Discord = "discord";
    String Instagram = "instagram";
    String Line = "line";
}
