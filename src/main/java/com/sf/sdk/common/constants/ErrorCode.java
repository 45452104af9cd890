/*
 * Integer result codes shared across the SDK. They are held as constants in an annotation with
 * source retention, so uses of the annotation are dropped at compile time while the constants are
 * inlined into callers. Zero is success and small positives are general outcomes. Negatives mark
 * errors such as network, parse, data and cancel. The 1001–1023 block covers account, login,
 * binding and payment cases, and 2000–2013 map Google Billing results.
 */
package com.sf.sdk.common.constants;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface ErrorCode {
    int SUCCESS = 0;
    int FAILED = 1;
    int INVALID = 2;
    int NO_PERMISSION = 3;
    int DATA_ERROR = -2;
    int ERROR = -1;
    int PARSE_ERROR = -4;
    int CANCELED = -5;
    int NETWORK_ERROR = -3;
    int GAME_NOT_EXISTS = 1001;
    int ACCOUNT_PASSWORD_WRONG = 1002;
    int USER_FORBID = 1003;
    int VISITOR_CLOSED = 1004;
    int VISITOR_MAXIMUM = 1005;
    int PLATFORM_LOGIN_FAILED = 1006;
    int EMAIL_NOT_EXISTS = 1007;
    int EMAIL_ALREADY_USED = 1008;
    int VERIFY_CODE_ERROR = 1009;
    int EMAIL_BIND_FAILED = 1010;
    int ACCOUNT_ALREADY_USED = 1011;
    int ACCOUNT_BIND_FAILED = 1012;
    int GAME_PAYMENT_CLOSED = 1013;
    int GAME_PRODUCT_NOT_EXISTS = 1014;
    int GAME_PRODUCT_PRICE_INVALID = 1015;
    int GAME_ORDER_NOT_EXISTS = 1016;
    int GAME_ORDER_CHECK_FAILED = 1017;
    int PLATFORM_LOGIN_CANCELED = 1018;
    /**
     * No codes are defined between 1018 and 1023.
     */
    int ACCOUNT_REFUND_FORBID = 1023;

    // Google Billing
    int GOOGLE_BILLING_OK = 2000;
    int GOOGLE_BILLING_FAILED = 2001;
    int GOOGLE_BILLING_SERVICE_TIMEOUT = 2002;
    int GOOGLE_BILLING_FEATURE_NOT_SUPPORTED = 2003;
    int GOOGLE_BILLING_SERVICE_DISCONNECTED = 2004;
    int GOOGLE_BILLING_USER_CANCELED = 2005;
    int GOOGLE_BILLING_SERVICE_UNAVAILABLE = 2006;
    int GOOGLE_BILLING_BILLING_UNAVAILABLE = 2007;
    int GOOGLE_BILLING_ITEM_UNAVAILABLE = 2008;
    int GOOGLE_BILLING_DEVELOPER_ERROR = 2009;
    int GOOGLE_BILLING_ERROR = 2010;
    int GOOGLE_BILLING_ITEM_ALREADY_OWNED = 2011;
    int GOOGLE_BILLING_ITEM_NOT_OWNED = 2012;
    int GOOGLE_BILLING_NETWORK_ERROR = 2013;
}
