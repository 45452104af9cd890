/*
 * Tells the user that a newer version exists and opens its download URL on confirm. A static flag
 * shared by all instances lets only one dialog show at a time: display() sets it and dismiss()
 * clears it. A forced update hides the cancel button, and since the dialog is not cancelable, no
 * control in it closes the dialog.
 */
package com.sf.sdk.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.sf.sdk.config2.AppConfig;
import com.sf.sdk.util.UiUtils;

public class UpdateDialog {
    /**
     * Process-wide and cleared only by dismiss(), so once a forced-update dialog is shown, later
     * show() calls do nothing.
     */
    private static boolean shown = false;
    private final Activity activity;
    private final AlertDialog dialog;
    private final AppConfig.VersionInfo info;

    public static void show(Activity activity, AppConfig.VersionInfo versionInfo) {
        UpdateDialog dialog = new UpdateDialog(activity, versionInfo);
        dialog.display();
    }

    /**
     * Back key and outside touches are ignored; only the cancel button closes the dialog.
     */
    public UpdateDialog(Activity activity, AppConfig.VersionInfo versionInfo) {
        info = versionInfo;
        this.activity = activity;
        this.dialog = new AlertDialog.Builder(activity).create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION);
    }

    /**
     * An empty URL, or one no app can open, shows a message and leaves the dialog open. A
     * successful launch does not dismiss it either.
     */
    private void openDownloadUrl() {
        if (TextUtils.isEmpty(info.getUrl())) {
            UiUtils.showMessage(activity, "R.string.sf_update_url_error");
            return;
        }
        Uri uri = Uri.parse(info.getUrl());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            UiUtils.showMessage(activity, "R.string.sf_update_url_error");
        }
    }

    public void dismiss()
    {
        // Cleared before dismissing, so the flag resets whether or not dismissing throws.
        shown=false;
        try {
            dialog.dismiss();
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    public void display() {
        // If this or any other instance is already showing, the call does nothing.
        if (shown) {
            return;
        }
        shown=true;
        // Shown before setContentView so the window exists and the update layout replaces the
        // alert's own content.
        dialog.show();
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setContentView(UiUtils.getResourceIdByName(activity, "R.layout.sf_layout_dialog_update"));
        TextView contentTv = (TextView) UiUtils.findViewByName(window, "R.id.sf_update_content");
        // Picks the forced or the optional text; both format strings receive the version name.
        contentTv.setText(info.isForceUpdate() ?
                String.format(UiUtils.getStringByName(activity, "R.string.sf_update_content_force"), info.getVersionName()) :
                String.format(UiUtils.getStringByName(activity, "R.string.sf_update_content"), info.getVersionName()));
        TextView cancelTv = (TextView) UiUtils.findViewByName(window, "R.id.sf_update_cancel");
        TextView confirmTv = (TextView) UiUtils.findViewByName(window, "R.id.sf_update_confirm");
        if (!info.isForceUpdate()) {
            cancelTv.setVisibility(View.VISIBLE);
        } else {
            cancelTv.setVisibility(View.GONE);
        }
        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        confirmTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDownloadUrl();
            }
        });
    }
}
