/*
 * Runs a three-step account-cancellation prompt in one dialog, with the current step held in
 * stage. onCreate inflates the layout, and initViews binds the views and listeners. updateStage
 * then rewrites the title, text, buttons and agreement row for the current step. The confirm
 * button moves stage from 1 to 2 to 3, and on step 3 it closes the dialog with true; the close and
 * cancel buttons close it with false. show() restarts at step 1 each time, so a reused instance
 * begins again, and steps 1 and 2 need the checkbox ticked before confirm is enabled.
 */
package com.sf.sdk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.sf.sdk.callback.CloseListener;
import com.sf.sdk.core.R;
import com.sf.sdk.login.SdkUtils;
import com.sf.sdk.util.UiUtils;

public class CancelAccountDialog extends Dialog {
    /**
     * Receives the result when the dialog closes, and clicks on the agreement link shown in step
     * 2.
     */
    public interface Listener extends CloseListener {
        void onCloseResult(boolean confirm);

        void onProtocolClick();
    }

    private Listener listener;
    /**
     * Current step, from 1 to 3; for any other value updateStage returns without touching the
     * views.
     */
    private int stage = 1;
    private TextView titleView;
    private TextView contentView;
    private TextView protocolView;
    private TextView cancelButton;
    private TextView confirmButton;
    private CheckBox agreeCheckBox;
    /**
     * Set once initViews has found the views. show() calls updateStage only after that, because
     * the view fields are null before onCreate.
     */
    private boolean initialized = false;

    /**
     * Dismisses first and then reports, so the listener sees the dialog already closed. Only step
     * 3's confirm button passes true.
     */
    public void closeDialog(boolean confirm) {
        super.dismiss();
        if (listener != null) {
            listener.onCloseResult(confirm);
        }
    }

    private void initViews(Window root) {
        // Without a window nothing is bound and initialized stays false, so show() never calls
        // updateStage.
        if (root == null) {
            return;
        }
        SdkUtils.hideSystemUi(root);
        UiUtils.findViewByName(root, "R.id.sf_cancel_account_close")
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        closeDialog(false);
                    }
                });
        titleView = (TextView) UiUtils.findViewByName(root, "R.id.sf_cancel_account_title");
        contentView = (TextView) UiUtils.findViewByName(root, "R.id.sf_cancel_account_content");
        agreeCheckBox = (CheckBox) UiUtils.findViewByName(root, "R.id.sf_cancel_account_checkbox");
        protocolView = (TextView) UiUtils.findViewByName(root, "R.id.sf_cancel_account_protocol");
        cancelButton = (TextView) UiUtils.findViewByName(root, "R.id.sf_cancel_account_cancel");
        confirmButton = (TextView) UiUtils.findViewByName(root, "R.id.sf_cancel_account_confirm");

        agreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // In step 3 the confirm button stays enabled. Unticking the box, including the
                // untick that updateStage itself does, must not disable it there.
                if (stage != 3) {
                    confirmButton.setEnabled(isChecked);
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDialog(false);
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps 1 and 2 advance and redraw; any later value closes the dialog with a
                // positive result.
                switch (stage) {
                    case 1:
                        stage = 2;
                        updateStage();
                        break;
                    case 2:
                        stage = 3;
                        updateStage();
                        break;
                    default:
                        closeDialog(true);
                        break;
                }
            }
        });
        // Marked before the first updateStage call so that later show() calls redraw; this call
        // draws step 1 on the first show.
        initialized = true;
        updateStage();
    }

    public CancelAccountDialog(Context context) {
        super(context, R.style.SFCommonDialog);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(UiUtils.getResourceIdByName(getContext(), "R.layout.sf_layout_dialog_cancel_account"));
        initViews(getWindow());
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    /**
     * Redraws every view for the current stage. Unticking the box first fires the checkbox
     * listener, which in steps 1 and 2 disables confirm, matching the explicit setEnabled(false)
     * below.
     */
    private void updateStage() {
        Context context = getContext();
        agreeCheckBox.setChecked(false);
        switch (stage) {
            case 1:
                confirmButton.setEnabled(false);
                titleView.setText(UiUtils.getStringByName(context, "R.string.sf_cancel_account_conditions_title"));
                contentView.setText(UiUtils.getStringByName(context, "R.string.sf_cancel_account_conditions_content"));
                protocolView.setText(UiUtils.getStringByName(context, "R.string.sf_cancel_account_conditions_meet"));
                confirmButton.setText(UiUtils.getStringByName(context, "R.string.sf_cancel_account_next"));
                break;
            case 2:
                confirmButton.setEnabled(false);
                titleView.setText(UiUtils.getStringByName(context, "R.string.sf_cancel_account_agreement_title"));
                contentView.setText(UiUtils.getStringByName(context, "R.string.sf_cancel_account_agreement_content"));
                protocolView.setText(UiUtils.getStringByName(context, "R.string.sf_cancel_account_conditions_meet"));
                // The agreement line is the format string with the clause put into its
                // placeholder.
                final String format = UiUtils.getStringByName(context, "R.string.sf_cancel_account_agreement_agree");
                final String clause = UiUtils.getStringByName(context, "R.string.sf_cancel_account_protocol");
                confirmButton.setText(UiUtils.getStringByName(context, "R.string.sf_cancel_account_next"));
                String message = String.format(format, clause);
                // The link span runs from the first place the clause appears to the end of the
                // message, so any text the format puts after the placeholder is clickable too. For
                // example, the format "Read %s." with the clause "Terms" makes "Terms." the link.
                int start = message.indexOf(clause);
                SpannableString ss = new SpannableString(message);
                ss.setSpan(
                        new ClickableSpan() {
                            @Override
                            public void onClick(View widget) {
                                if (listener != null) {
                                    listener.onProtocolClick();
                                }
                            }

                            @Override
                            public void updateDrawState(TextPaint ds) {
                                ds.linkColor = UiUtils.getColor(context, "R.color.sf_btn_protocol_color");
                                super.updateDrawState(ds);
                            }
                        },
                        start, ss.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                protocolView.setText(ss);
                // A transparent highlight stops a colored box from flashing on tap;
                // LinkMovementMethod is what lets the span receive clicks.
                protocolView.setHighlightColor(Color.TRANSPARENT);
                protocolView.setMovementMethod(LinkMovementMethod.getInstance());
                break;
            case 3:
                confirmButton.setEnabled(true);
                titleView.setText(UiUtils.getStringByName(context, "R.string.sf_cancel_account_notice_title"));
                contentView.setText(UiUtils.getStringByName(context, "R.string.sf_cancel_account_notice_content"));
                cancelButton.setText(UiUtils.getStringByName(context, "R.string.sf_cancel_account_notice_giveup"));
                confirmButton.setText(UiUtils.getStringByName(context, "R.string.sf_cancel_account_notice_agree"));
                cancelButton.setVisibility(View.VISIBLE);
                ((ViewGroup) protocolView.getParent()).setVisibility(View.GONE);
                // Step 3 returns early, so the tail below, which hides the cancel button and shows
                // the agreement row, runs only for steps 1 and 2.
                return;
            default:
                return;
        }
        cancelButton.setVisibility(View.GONE);
        ((ViewGroup) protocolView.getParent()).setVisibility(View.VISIBLE);
    }

    @Override
    public void show() {
        // Each show starts again at step 1. On the first show the views are not yet bound;
        // super.show() then triggers onCreate, which draws step 1 itself.
        stage = 1;
        if (initialized) {
            updateStage();
        }
        super.show();
    }
}
