/*
 * Hosts the account-deletion flow around an email-verification fragment set to the delete_account
 * action. Protocol callbacks show the protocol text and then a reusable cancellation dialog.
 * onSubmit sends a cancel request for the signed-in user. On success the page shows a dialog with
 * the server and local timestamps highlighted and notifies analytics; dismissing that dialog
 * finishes the page and tells the platform the account was deleted. Listeners are set in
 * onAttachFragment, so fragments recreated by the system also get this activity as their listener.
 */
package com.sf.sdk.ui.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import androidx.core.text.HtmlCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.sf.sdk.account.EmailVerifyFragment;
import com.sf.sdk.api.UserApi;
import com.sf.sdk.analytics2.AnalyticsManager;
import com.sf.sdk.callback.ResultCallback;
import com.sf.sdk.core.SdkPlatform;
import com.sf.sdk.data.SFUser;
import com.sf.sdk.dialog.CancelAccountDialog;
import com.sf.sdk.dialog.ConfirmDialog;
import com.sf.sdk.lifecycle.BaseActivity;
import com.sf.sdk.model.TimeSync;
import com.sf.sdk.util.DateUtils;
import com.sf.sdk.util.UiUtils;

import java.util.TimeZone;

/**
 * The cancel account activity.
 */
public class CancellationPage extends BaseActivity implements EmailVerifyFragment.DeleteAccountListener, CancelAccountDialog.Listener {

    private EmailVerifyFragment actionFragment;
    private CancelAccountDialog cancelAccountDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fragment
        actionFragment = (EmailVerifyFragment) createFragment(EmailVerifyFragment.class);
        actionFragment.setAction("delete_account");
        // The fragment is configured on every onCreate but added only when there is no saved
        // state, so a recreated activity does not add a second copy.
        if (savedInstanceState == null) {
            addFragment(actionFragment);
        }
    }

    @Override
    public void onClose() {
        finish();
    }

    @Override
    public void onProtocolClick() {
        // Show the protocol
        ConfirmDialog dialog = new ConfirmDialog(activity,
                UiUtils.getStringByName(activity, "R.string.sf_cancel_account_protocol_title"),
                UiUtils.getStringByName(activity, "R.string.sf_cancel_account_protocol_content"));
        dialog.showDialog(false, true);
    }

    @Override
    public void onProtocolConfirm(boolean isConfirm) {
        // If confirm the protocol
        if (cancelAccountDialog == null) {
            // The dialog is built once, with this activity as its listener, and reused on later
            // confirmations.
            cancelAccountDialog = new CancelAccountDialog(activity);
            cancelAccountDialog.setListener(this);
        }
        cancelAccountDialog.show();
    }

    @Override
    public void onSubmit(String email, String password, String code) {
        // Request to cancel the account
        SFUser user = SdkPlatform.getInstance().getCurrentUser();
        // Without a signed-in user, no request is sent and only a not-logged-in message is shown.
        if (user == null) {
            UiUtils.showMessage(this, "R.string.sf_user_not_login");
        } else {
            showLoadingDialog();
            // The request carries the email and code. onSuccess casts the result to TimeSync and
            // hands it to handleSuccess, which moves the UI work onto the main thread.
            UserApi.cancelAccount(user, email, code,
                    new ResultCallback() {
                        public void handleSuccess(final TimeSync data) {
                            UiUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dismissDialog();
                                    showSuccessDialog(data);

                                    // Analytics gets the same TimeSync, after the success dialog
                                    // has been shown.
                                    AnalyticsManager.getInstance().notifyDeleted(data);
                                }
                            });
                        }

                        @Override
                        public void onFailed(int code, final String message) {
                            UiUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // On failure only the loading dialog is dismissed: the page
                                    // stays open and the code and message are not shown.
                                    dismissDialog();
                                }
                            });
                        }

                        @Override
                        public void onSuccess(Object o) {
                            handleSuccess((TimeSync) o);
                        }
                    });
        }
    }

    private void showSuccessDialog(TimeSync data) {
        try {
            // Show the success dialog
            final int highlightColor = UiUtils.getColor(activity, "R.color.sf_primary_text");
            // Both timestamps use the device's default time zone and the same minute-precision
            // pattern, so they can be compared side by side in the message.
            String serverDate = DateUtils.formatDate(TimeZone.getDefault(),
                    "yyyy-MM-dd HH:mm", data.getServerTimestamp());
            String localDate = DateUtils.formatDate(TimeZone.getDefault(),
                    "yyyy-MM-dd HH:mm", data.getLocalTimestamp());

            String title = UiUtils.getStringByName(activity, "R.string.sf_cancel_account_success_title");
            // The resource is a format string filled in order with the server date and then the
            // local date. The result is then parsed as HTML below.
            String originMessage = String.format(UiUtils.getStringByName(activity, "R.string.sf_cancel_account_success_content"),
                    serverDate, localDate);

            // Span positions come from the HTML-rendered text the spans are applied to; a date
            // missing from it is left unhighlighted.
            Spannable message = new SpannableString(HtmlCompat.fromHtml(originMessage, 0));
            // indexOf finds only the first occurrence of each date. If both timestamps format to
            // the same text, the same range is colored twice and only one spot is highlighted.
            if (serverDate != null && !serverDate.isEmpty() && message.toString().contains(serverDate)) {
                int startPosition = message.toString().indexOf(serverDate);
                message.setSpan(new ForegroundColorSpan(highlightColor), startPosition,
                        startPosition  + serverDate.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            if (localDate != null && !localDate.isEmpty() && message.toString().contains(localDate)) {
                int startPosition = message.toString().indexOf(localDate);
                message.setSpan(new ForegroundColorSpan(highlightColor), startPosition,
                        startPosition  + localDate.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }

            ConfirmDialog dialog = new ConfirmDialog(activity, title, message);
            // Finishing the page and the account-deleted notice both wait until the user dismisses
            // this dialog.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    finish();
                    SdkPlatform.getInstance().handleAccountDeleted();
                }
            });
            dialog.showDialog(false, true);
        } catch (Exception e) {
            // If building or showing the dialog throws, the platform is still told the account was
            // deleted, but the activity is not finished here.
            SdkPlatform.getInstance().handleAccountDeleted();
            e.printStackTrace();
        }
    }

    /**
     * Close results from the dialog are ignored.
     */
    @Override
    public void onCloseResult(boolean confirm) {
    }

    @Override
    public void onAttachFragment(FragmentManager fragmentManager, Fragment fragment) {
        super.onAttachFragment(fragmentManager, fragment);
        // Attach the fragment
        if (fragment instanceof EmailVerifyFragment) {
            ((EmailVerifyFragment) fragment).setListener(this);
        }
    }

}
