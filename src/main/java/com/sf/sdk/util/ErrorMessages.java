/*
 * A static table, filled once when the class loads, maps ErrorCode values to string resource
 * names. getErrorMessage looks a code up there and resolves the name through UiUtils against the
 * application from AppBootstrap. Names are resolved on each call rather than cached, so the text
 * comes from whatever resources the application has at that moment. Codes outside the table pass
 * their own message through unchanged, which is how server codes not listed here keep the server's
 * text.
 */
package com.sf.sdk.util;

import com.sf.sdk.app.AppBootstrap;
import com.sf.sdk.common.constants.ErrorCode;

import java.util.HashMap;
import java.util.Map;

/**
 * Turns an error code into the text shown to the user. Known codes (see ErrorCode) map to a string
 * resource; any other code keeps the message it came with.
 */
public abstract class ErrorMessages {

    /**
     * Keys are ErrorCode values and values are names in the "R.string.name" form. If two constants
     * shared a value, the later put would replace the earlier one.
     */
    private static final Map<Integer, String> MESSAGES = new HashMap<>();

    static {
        // DATA_ERROR and PARSE_ERROR share one text, so a body that is not JSON reads to the user
        // the same as bad data.
        MESSAGES.put(ErrorCode.DATA_ERROR, "R.string.sf_error_data_exception");
        MESSAGES.put(ErrorCode.PARSE_ERROR, "R.string.sf_error_data_exception");
        // ApiClient reports an unanswered request under this code with a null message. If this
        // resource were missing, the caller would get null back.
        MESSAGES.put(ErrorCode.NETWORK_ERROR, "R.string.sf_error_request_failed");
        MESSAGES.put(ErrorCode.GAME_NOT_EXISTS, "R.string.sf_error_game_not_exists");
        MESSAGES.put(ErrorCode.ACCOUNT_PASSWORD_WRONG, "R.string.sf_error_account_password_wrong");
        MESSAGES.put(ErrorCode.USER_FORBID, "R.string.sf_error_user_forbid");
        MESSAGES.put(ErrorCode.VISITOR_CLOSED, "R.string.sf_error_visitor_closed");
        MESSAGES.put(ErrorCode.VISITOR_MAXIMUM, "R.string.sf_error_visitor_maximum");
        MESSAGES.put(ErrorCode.PLATFORM_LOGIN_FAILED, "R.string.sf_error_login_failed");
        MESSAGES.put(ErrorCode.EMAIL_NOT_EXISTS, "R.string.sf_error_email_not_exists");
        MESSAGES.put(ErrorCode.EMAIL_ALREADY_USED, "R.string.sf_error_email_already_used");
        MESSAGES.put(ErrorCode.VERIFY_CODE_ERROR, "R.string.sf_error_verify_code");
        MESSAGES.put(ErrorCode.EMAIL_BIND_FAILED, "R.string.sf_error_email_bind_failed");
        MESSAGES.put(ErrorCode.ACCOUNT_ALREADY_USED, "R.string.sf_error_account_already_used");
        MESSAGES.put(ErrorCode.ACCOUNT_BIND_FAILED, "R.string.sf_error_account_bind_failed");
        // The key and the resource name need not follow the same pattern; only the name in the
        // string is looked up.
        MESSAGES.put(ErrorCode.GAME_PAYMENT_CLOSED, "R.string.sf_pay_closed");
        MESSAGES.put(ErrorCode.GAME_PRODUCT_NOT_EXISTS, "R.string.sf_error_product_not_exists");
        MESSAGES.put(ErrorCode.GAME_PRODUCT_PRICE_INVALID, "R.string.sf_error_product_price_invalid");
        MESSAGES.put(ErrorCode.GAME_ORDER_NOT_EXISTS, "R.string.sf_error_order_not_exists");
        MESSAGES.put(ErrorCode.GAME_ORDER_CHECK_FAILED, "R.string.sf_error_order_check_failed");
        MESSAGES.put(ErrorCode.PLATFORM_LOGIN_CANCELED, "R.string.sf_error_login_canceled");
        MESSAGES.put(ErrorCode.ACCOUNT_REFUND_FORBID, "R.string.sf_error_account_refund_forbid");
        // Each Google Billing code gets its own text instead of one generic billing failure.
        MESSAGES.put(ErrorCode.GOOGLE_BILLING_FAILED, "R.string.sf_error_google_billing_failed");
        MESSAGES.put(ErrorCode.GOOGLE_BILLING_SERVICE_TIMEOUT, "R.string.sf_error_google_billing_service_timeout");
        MESSAGES.put(ErrorCode.GOOGLE_BILLING_FEATURE_NOT_SUPPORTED, "R.string.sf_error_google_billing_feature_not_supported");
        MESSAGES.put(ErrorCode.GOOGLE_BILLING_SERVICE_DISCONNECTED, "R.string.sf_error_google_billing_service_disconnected");
        MESSAGES.put(ErrorCode.GOOGLE_BILLING_USER_CANCELED, "R.string.sf_error_google_billing_user_canceled");
        MESSAGES.put(ErrorCode.GOOGLE_BILLING_SERVICE_UNAVAILABLE, "R.string.sf_error_google_billing_service_unavailable");
        MESSAGES.put(ErrorCode.GOOGLE_BILLING_BILLING_UNAVAILABLE, "R.string.sf_error_google_billing_billing_unavailable");
        MESSAGES.put(ErrorCode.GOOGLE_BILLING_ITEM_UNAVAILABLE, "R.string.sf_error_google_billing_item_unavailable");
        MESSAGES.put(ErrorCode.GOOGLE_BILLING_DEVELOPER_ERROR, "R.string.sf_error_google_billing_developer_error");
        MESSAGES.put(ErrorCode.GOOGLE_BILLING_ERROR, "R.string.sf_error_google_billing_error");
        MESSAGES.put(ErrorCode.GOOGLE_BILLING_ITEM_ALREADY_OWNED, "R.string.sf_error_google_billing_item_already_owned");
        MESSAGES.put(ErrorCode.GOOGLE_BILLING_ITEM_NOT_OWNED, "R.string.sf_error_google_billing_item_not_owned");
        MESSAGES.put(ErrorCode.GOOGLE_BILLING_NETWORK_ERROR, "R.string.sf_error_google_billing_network_error");
    }

    /**
     * A known code gives its text even when a server message came with it; an unknown code, or a
     * text that cannot be found, gives the message as passed (possibly null).
     */
    public static String getErrorMessage(int code, String message) {
        // A code with no entry gives null here, and the message passed in is returned as is.
        String name = MESSAGES.get(code);
        if (name == null) {
            return message;
        }
        String text = UiUtils.getStringByName(AppBootstrap.getApplication(), name);
        // getStringByName gives an empty string rather than null for an unknown name. A resource
        // that is defined but empty also falls back to the message; for example, NETWORK_ERROR
        // with a null message and an empty resource returns null.
        return text.isEmpty() ? message : text;
    }
}
