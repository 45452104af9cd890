/*
 * Drives one email-and-code dialog whose labels, visible fields and checks are chosen once in
 * onCreateView from action, so setAction must be called before the view is created. The send view
 * validates the inputs and calls sendCode, which shows a loading dialog and passes the typed email
 * and verifyType to UserApi. SendCodeCallback moves the result onto the UI thread, where success
 * starts a sixty-second resend countdown and failure shows an error message. The action button
 * runs the checks again, adds the code check, and passes email, password and code to the
 * listener's onSubmit. Clicks that depend on the flow reach the listener only when it implements
 * the matching subinterface.
 */
package com.sf.sdk.account;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.sf.sdk.analytics2.AnalyticsManager;
import com.sf.sdk.api.UserApi;
import com.sf.sdk.callback.CloseListener;
import com.sf.sdk.lifecycle.BaseDialogFragment;
import com.sf.sdk.log.LogManager;
import com.sf.sdk.login.FragmentHelper;
import com.sf.sdk.callback.ResultCallback;
import com.sf.sdk.util.ErrorMessages;
import com.sf.sdk.util.UiUtils;

/**
 * Email verification, including registration, password reset, binding, and account
 * deletion.
 */
public class EmailVerifyFragment extends BaseDialogFragment {

    /**
     * The flow type: "register", "reset_password", "link_email" or "delete_account".
     */
    String action;
    /**
     * Code sent with the send request, chosen in onCreateView's switch; register and link_email
     * both use "2", and an unrecognised action leaves it null.
     */
    private String verifyType;
    private EditText emailInput;
    private EditText passwordInput;
    private EditText codeInput;
    private TextView sendCodeView;
    private CheckBox protocolCheckBox;
    /**
     * Receives close, submit and flow-specific clicks; each handler reads it at click time, so it
     * may be set before or after the view exists.
     */
    private EmailVerifyListener listener;
    /**
     * Only delete_account turns this off, which hides the password field and skips the password
     * check in both click handlers.
     */
    private boolean passwordRequired = true;
    /**
     * Only delete_account turns this on; both click handlers then stop while the checkbox is
     * unchecked.
     */
    private boolean protocolRequired = false;

    /**
     * Initiates the API request to send an email verification code.
     */
    private void sendCode() {
        // The loading dialog stays up until SendSuccessTask or SendFailTask dismisses it on the UI
        // thread.
        showLoadingDialog();
        // The email is also stored in the callback, so analytics on success reports the address
        // that was sent even if the field is edited in the meantime.
        final String email = emailInput.getText().toString();
        UserApi.sendEmailCode(email, verifyType, new SendCodeCallback(this, email));
    }

    /**
     * Runs sixty seconds with one tick per second; while it runs, the send view shows the
     * remaining seconds and stays disabled by startCountDown.
     */
    private final CountDownTimer countDownTimer = new CountDownTimer(60 * 1000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            String format = UiUtils.getStringByName(activity, "R.string.sf_email_verify_countdown");
            // Integer division drops the fraction, so 45,300 ms left is shown as 45 through the
            // countdown format string.
            sendCodeView.setText(String.format(format, millisUntilFinished / 1000));
        }

        @Override
        public void onFinish() {
            // Re-enabling the send view here lets the user request another code once the minute is
            // over.
            resetSendButton();
        }
    };

    /**
     * Restores the "Send Code" button to its initial state.
     */
    private void resetSendButton() {
        sendCodeView.setEnabled(true);
        sendCodeView.setText(UiUtils.getStringByName(activity, "R.string.sf_email_verify_send"));
        // Cancelling is what stops the ticks when this is called from onDestroyView before the
        // minute ends; from onFinish the timer has already ended.
        countDownTimer.cancel();
    }

    /**
     * Starts the resend countdown timer.
     */
    final void startCountDown() {
        // Disabled before starting, so the view takes no further clicks and a second send cannot
        // begin while the countdown runs.
        sendCodeView.setEnabled(false);
        countDownTimer.start();
    }

    /**
     * Sets the action type for this verification flow.
     *
     * @param action one of "link_email", "register", "reset_password" or "delete_account"
     */
    public void setAction(String action) {
        this.action = action;
    }

    /**
     * Registers a listener to receive callbacks for verification results and UI interactions such as
     * submission, login redirection, and more; the exact listener interface depends on the current
     * {@link #action}, so the corresponding subinterface should be used.
     *
     * @param listener an implementation of the following interfaces based on the current action:
     *                 <ul>
     *                 <li>{@link com.sf.sdk.account.EmailVerifyFragment.RegisterListener} for
     *                 registration</li>
     *                 <li>{@link com.sf.sdk.account.EmailVerifyFragment.ResetPasswordListener} for
     *                 password reset</li>
     *                 <li>{@link com.sf.sdk.account.EmailVerifyFragment.DeleteAccountListener} for
     *                 account deletion</li>
     *                 </ul>
     */
    public void setListener(EmailVerifyListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // The anonymous handlers below capture this context for messages and colours.
        final Context context = activity;
        View contentView = inflater.inflate(UiUtils.getResourceIdByName(context, "R.layout.sf_layout_email_verify"), container, false);
        // The close control only forwards onClose; nothing here dismisses the dialog.
        UiUtils.findViewByName(contentView, "R.id.sf_email_verify_close")
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (EmailVerifyFragment.this.listener != null) {
                            EmailVerifyFragment.this.listener.onClose();
                        }
                    }
                });

        emailInput = (EditText) UiUtils.findViewByName(contentView, "R.id.sf_email_verify_email");
        passwordInput = (EditText) UiUtils.findViewByName(contentView, "R.id.sf_email_verify_password");
        codeInput = (EditText) UiUtils.findViewByName(contentView, "R.id.sf_email_verify_code");
        sendCodeView = (TextView) UiUtils.findViewByName(contentView, "R.id.sf_email_verify_send");
        sendCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in the order email, password when required, then the protocol box,
                // and stop at the first failure; a true result from checkEmptyAndToast ends the
                // click.
                if (FragmentHelper.checkEmptyAndToast(activity, emailInput,
                        "R.string.sf_email_not_empty")) {
                    return;
                }
                if (passwordRequired && FragmentHelper.checkEmptyAndToast(activity, passwordInput,
                        "R.string.sf_password_not_empty")) {
                    return;
                }
                // Only for delete_account is a hint shown for the unchecked box; otherwise the
                // click just ends.
                if (protocolRequired && !protocolCheckBox.isChecked()) {
                    if ("delete_account".equals(action)) {
                        UiUtils.showMessage(context, "R.string.sf_cancel_account_protocol_check");
                    }
                    return;
                }
                sendCode();
            }
        });

        // Looked up after the send handler is attached, which works because that handler reads
        // protocolCheckBox only when clicked.
        protocolCheckBox = (CheckBox) UiUtils.findViewByName(contentView, "R.id.sf_email_verify_checkbox");
        TextView titleView = (TextView) UiUtils.findViewByName(contentView, "R.id.sf_email_verify_title");
        final TextView descView = (TextView) UiUtils.findViewByName(contentView, "R.id.sf_email_verify_description");
        TextView disclaimerView = (TextView) UiUtils.findViewByName(contentView, "R.id.sf_email_verify_protocol");
        final Button actionButton = (Button) UiUtils.findViewByName(contentView, "R.id.sf_email_verify_action");
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same checks as the send view plus a non-empty code, in the order email,
                // password, code, protocol.
                if (FragmentHelper.checkEmptyAndToast(activity, emailInput,
                        "R.string.sf_email_not_empty")) {
                    return;
                }
                if (passwordRequired && FragmentHelper.checkEmptyAndToast(activity, passwordInput,
                        "R.string.sf_password_not_empty")) {
                    return;
                }
                if (FragmentHelper.checkEmptyAndToast(activity, codeInput,
                        "R.string.sf_code_not_empty")) {
                    return;
                }

                if (protocolRequired && !protocolCheckBox.isChecked()) {
                    if ("delete_account".equals(action)) {
                        UiUtils.showMessage(context, "R.string.sf_cancel_account_protocol_check");
                    }
                    return;
                }

                if (listener != null) {
                    String email = emailInput.getText().toString();
                    // The password is read even when its field is hidden, so for delete_account
                    // onSubmit receives whatever that hidden field holds.
                    String password = passwordInput.getText().toString();
                    String code = codeInput.getText().toString();
                    listener.onSubmit(email, password, code);
                }
            }
        });

        // Secondary link whose meaning depends on action: back to login when registering, back
        // when resetting the password, and hidden for the other two flows.
        TextView goToLoginView = (TextView) UiUtils.findViewByName(contentView, "R.id.sf_email_verify_goto_login");
        goToLoginView.setClickable(true);
        underline(goToLoginView);
        goToLoginView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener == null) {
                    return;
                }
                // A listener that lacks the subinterface matching action gets nothing from this
                // click.
                if ("register".equals(action) &&
                        listener instanceof RegisterListener) {
                    ((RegisterListener) listener).onGoToLogin();
                } else if ("reset_password".equals(action) &&
                        listener instanceof ResetPasswordListener) {
                    ((ResetPasswordListener) listener).onBack();
                }
            }
        });

        // A null action makes this String switch throw NullPointerException, so setAction must run
        // first; an unknown value keeps the layout's default texts and leaves verifyType null.
        switch (action) {
            case "register":
                verifyType = "2";
                titleView.setText(UiUtils.getStringByName(context, "R.string.sf_email_signup_title"));
                actionButton.setText(UiUtils.getStringByName(context, "R.string.sf_login_btn_txt"));
                goToLoginView.setText(UiUtils.getStringByName(context, "R.string.sf_login_back_email"));
                break;
            case "reset_password":
                verifyType = "1";
                titleView.setText(UiUtils.getStringByName(context, "R.string.sf_reset_password_title"));
                passwordInput.setHint(UiUtils.getStringByName(context, "R.string.sf_hint_password_new"));
                actionButton.setText(UiUtils.getStringByName(context, "R.string.sf_submit_btn_txt"));
                goToLoginView.setText(UiUtils.getStringByName(context, "R.string.sf_reset_password_back"));
                break;
            case "delete_account":
                verifyType = "0";
                // Deletion needs no password but requires the protocol checkbox.
                passwordRequired = false;
                protocolRequired = true;
                // The description and the disclaimer's container are made visible only in this
                // branch.
                descView.setVisibility(View.VISIBLE);
                ((ViewGroup) disclaimerView.getParent()).setVisibility(View.VISIBLE);
                passwordInput.setVisibility(View.GONE);
                goToLoginView.setVisibility(View.GONE);
                titleView.setText(UiUtils.getStringByName(context, "R.string.sf_cancel_account_title"));
                descView.setText(UiUtils.getStringByName(context, "R.string.sf_cancel_account_email_desc"));
                actionButton.setText(UiUtils.getStringByName(context, "R.string.sf_submit_btn_txt"));
                String protocolString = UiUtils.getStringByName(context, "R.string.sf_cancel_account_protocol_prefix");
                String clickString = UiUtils.getStringByName(context, "R.string.sf_cancel_account_protocol");
                String fullString = String.format(protocolString, clickString);
                // Locates the clickable part inside the formatted text, so the prefix string must
                // embed clickString through its placeholder; otherwise indexOf returns -1 and
                // setSpan gets a negative start.
                int startIndex = fullString.indexOf(clickString);
                SpannableString protocolSpan = new SpannableString(fullString);
                protocolSpan.setSpan(new ClickableSpan() {
                    @Override
                    public void updateDrawState(TextPaint ds) {
                        // Set before super because ClickableSpan's default drawing paints the text
                        // with linkColor and underlines it.
                        ds.linkColor = UiUtils.getColor(context, "R.color.sf_btn_protocol_color");
                        super.updateDrawState(ds);
                    }

                    @Override
                    public void onClick(View widget) {
                        // Reports the checkbox state at tap time to the listener; the span neither
                        // toggles nor validates the box.
                        if ("delete_account".equals(action) &&
                                listener instanceof DeleteAccountListener) {
                            ((DeleteAccountListener) listener).onProtocolConfirm(protocolCheckBox.isChecked());
                        }
                    }
                }, startIndex, startIndex + clickString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                disclaimerView.setText(protocolSpan);
                // A transparent highlight keeps the tapped span from showing a coloured press
                // background.
                disclaimerView.setHighlightColor(Color.TRANSPARENT);
                // Without LinkMovementMethod the TextView would not route taps to the
                // ClickableSpan.
                disclaimerView.setMovementMethod(LinkMovementMethod.getInstance());
                break;
            case "link_email":
                // Uses the same send code as register; the back text is set but the view is hidden
                // right after.
                verifyType = "2";
                titleView.setText(UiUtils.getStringByName(context, "R.string.sf_visitor_upgrade_title"));
                actionButton.setText(UiUtils.getStringByName(context, "R.string.sf_submit_btn_txt"));
                goToLoginView.setText(UiUtils.getStringByName(context, "R.string.sf_visitor_upgrade_cancel"));
                goToLoginView.setVisibility(View.GONE);
                break;
            default:
                // do nothing
        }
        return contentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels the countdown so its ticks stop writing into the views of a destroyed layout.
        resetSendButton();
    }

    /**
     * Callback for sending the email verification code.
     */
    class SendCodeCallback implements ResultCallback {

        /**
         * Explicit reference the nested tasks use to reach the fragment's activity, loading dialog
         * and countdown.
         */
        final EmailVerifyFragment fragment;
        final String email;

        SendCodeCallback(EmailVerifyFragment fragment, String email) {
            this.fragment = fragment;
            this.email = email;
        }

        @Override
        public void onSuccess(Object data) {
            LogManager.info("SFSDK", "Email verification code sent successfully");
            // The API callback may arrive off the main thread, so all UI work is posted to the
            // activity's UI thread.
            fragment.activity.runOnUiThread(new SendSuccessTask(this));
        }

        @Override
        public void onFailed(int code, String message) {
            LogManager.info("SFSDK", "Email verification code sent failed. " +
                    "code:" + code + "; " +
                    "message:" + message);
            // Failure only logs and shows a message; the send view stays enabled, so the user can
            // retry at once.
            fragment.activity.runOnUiThread(new SendFailTask(this, code, message));
        }

        /**
         * A task to run on the UI thread when the code is sent successfully.
         */
        class SendSuccessTask implements Runnable {
            final SendCodeCallback callback;

            SendSuccessTask(SendCodeCallback callback) {
                this.callback = callback;
            }

            @Override
            public void run() {
                callback.fragment.dismissDialog();
                // The resend countdown begins only here, after the request succeeded.
                callback.fragment.startCountDown();
                UiUtils.showMessage(callback.fragment.activity, "R.string.sf_email_sent");
                // Reports the email captured when sending, together with the current action.
                AnalyticsManager.getInstance().notifyEmailVerify(callback.email,
                        callback.fragment.action);
            }
        }

        /**
         * A task runs on UI thread when code sent failed.
         */
        class SendFailTask implements Runnable {
            final SendCodeCallback callback;
            final int code;
            final String message;

            SendFailTask(SendCodeCallback callback, int code, String message) {
                this.callback = callback;
                this.code = code;
                this.message = message;
            }

            @Override
            public void run() {
                callback.fragment.dismissDialog();
                // The displayed text comes from ErrorMessages, given both the numeric code and the
                // server's message.
                String msg = ErrorMessages.getErrorMessage(code, message);
                UiUtils.showMessage(callback.fragment.activity, msg);
            }
        }
    }

    /**
     * Base contract shared by every flow, close plus submit; the subinterfaces below add the
     * flow-specific clicks.
     */
    public interface EmailVerifyListener extends CloseListener {
        void onSubmit(String email, String password, String code);
    }

    public interface RegisterListener extends EmailVerifyListener {
        void onGoToLogin();
    }

    public interface ResetPasswordListener extends EmailVerifyListener {
        void onBack();
    }

    /**
     * Receives the checkbox state at the moment the protocol link is tapped.
     */
    public interface DeleteAccountListener extends EmailVerifyListener {
        void onProtocolConfirm(boolean isAgree);
    }
}
