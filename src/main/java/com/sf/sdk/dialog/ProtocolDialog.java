/*
 * Asks the user to accept the user agreement and privacy policy before going on. The static show()
 * builds a dialog, stores the URLs and callback, and shows the dialog only when a callback is
 * given. Agreeing dismisses the dialog and then calls onAgree, while declining finishes the
 * activity and ends the process. Each link opens its URL in WebViewPage and is hidden when its URL
 * is empty.
 */
package com.sf.sdk.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.sf.sdk.ui.activity.WebViewPage;
import com.sf.sdk.util.UiUtils;

public class ProtocolDialog {

    public interface Callback {
        void onAgree();
    }

    private final Activity activity;
    private final AlertDialog dialog;

    private Callback callback;
    private String userAgreementUrl;
    private String privacyUrl;

    public static void show(Activity activity, String userAgreement, String privacy, Callback callback) {
        ProtocolDialog dialog = new ProtocolDialog(activity);
        dialog.callback = callback;
        dialog.userAgreementUrl = userAgreement;
        dialog.privacyUrl = privacy;
        // With a null callback the instance is built but never shown, and nothing is reported.
        if (callback == null) return;
        dialog.showDialog();
    }

    /**
     * The AlertDialog is shown before its window content is set. setContentView on the window then
     * puts the protocol layout in place of the alert's own, and the transparent drawable removes
     * the window's default background.
     */
    private void showDialog() {
        dialog.show();
        dialog.getWindow().setAttributes(dialog.getWindow().getAttributes());
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setContentView(UiUtils.getResourceIdByName(activity,
                "R.layout.sf_layout_dialog_protocol"));
        bindViews(window);
    }

    /**
     * Dismisses before calling back, so onAgree runs with the dialog already closed.
     */
    private void agree() {
        dismissDialog();
        if (callback != null) {
            callback.onAgree();
        }
    }

    public void dismissDialog() {
        if (dialog == null) return;
        try {
            dialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void bindViews(Window window) {
        TextView agreeTv = (TextView) UiUtils.findViewByName(window, "R.id.sf_protocol_agree");
        agreeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                agree();
            }
        });
        TextView cancelTv = (TextView) UiUtils.findViewByName(window, "R.id.sf_protocol_cancel");
        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Declining ends the app: the activity finishes and System.exit(0) stops the
                // process, so no callback is made.
                activity.finish();
                System.exit(0);
            }
        });
        View userTv = UiUtils.findViewByName(window, "R.id.sf_protocol_user");
        userTv.setClickable(true);
        // An empty URL hides the link; its click handler is still set, but a gone view cannot be
        // tapped.
        if (TextUtils.isEmpty(userAgreementUrl)) {
            userTv.setVisibility(View.GONE);
        }
        userTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebViewPage.start(activity, UiUtils.getStringByName(activity, "R.string.sf_protocol_user"), userAgreementUrl);
            }
        });
        View privacyTv = UiUtils.findViewByName(window, "R.id.sf_protocol_privacy");
        privacyTv.setClickable(true);
        if (TextUtils.isEmpty(privacyUrl)) {
            privacyTv.setVisibility(View.GONE);
        }
        privacyTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebViewPage.start(activity, UiUtils.getStringByName(activity, "R.string.sf_protocol_privacy"), privacyUrl);
            }
        });
    }

    /**
     * Back key and outside touches are ignored, so only the agree and cancel choices close the
     * dialog. The window is typed as an application window.
     */
    public ProtocolDialog(Activity activity) {
        this.activity = activity;
        this.dialog = new AlertDialog.Builder(activity).create();
        this.dialog.setCancelable(false);
        this.dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION);
    }
}
