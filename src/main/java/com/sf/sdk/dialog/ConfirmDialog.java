/*
 * Shows a title, a height-capped message and confirm and cancel buttons, and reports the choice
 * through Listener. showDialog stores cancelable and autoDismiss and then shows the dialog.
 * onCreate, which the dialog framework runs once per instance on the first show, inflates the
 * layout and applies those flags. Later showDialog calls still change autoDismiss for the button
 * handlers, but not the cancelable setting or the cancel button's visibility, which onCreate has
 * already fixed. An empty title or button text keeps the layout's defaults.
 */
package com.sf.sdk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.TextView;

import com.sf.sdk.core.R;
import com.sf.sdk.login.SdkUtils;
import com.sf.sdk.util.DensityUtils;
import com.sf.sdk.util.UiUtils;

public class ConfirmDialog extends Dialog {

    public interface Listener {
        void onConfirm();
        void onCancel();
    }

    private Listener listener;
    /**
     * Empty or null keeps the layout's own confirm label.
     */
    private CharSequence confirmText;
    private CharSequence cancelText;
    /**
     * Both are set by showDialog. cancelable is applied in onCreate only, while autoDismiss is
     * read at every button click.
     */
    private boolean cancelable;
    private boolean autoDismiss;
    private final CharSequence title;
    private final CharSequence content;

    public ConfirmDialog(Context context, CharSequence content) {
        this(context, null, content);
    }

    public ConfirmDialog(Context context, CharSequence title, CharSequence content) {
        super(context, R.style.SFCommonDialog);
        this.title = title;
        this.content = content;
    }

    public void setConfirmText(CharSequence confirmText) {
        this.confirmText = confirmText;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * cancelable controls back-key cancel and whether the cancel button shows. autoDismiss
     * controls whether cancel and confirm close the dialog before the listener is called.
     */
    public void showDialog(boolean cancelable, boolean autoDismiss) {
        // Prevent the dialog from popping up repeatedly
        if (isShowing()) {
            return;
        }
        this.cancelable = cancelable;
        this.autoDismiss = autoDismiss;
        super.show();
    }

    @Override
    public void dismiss() {
        // Any exception from dismissing is printed and swallowed, so handlers that call dismiss()
        // never throw from here.
        try {
            super.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // Without a window no layout is set and no listeners are bound.
        if (window == null) {
            return;
        }
        SdkUtils.hideSystemUi(window);
        setContentView(UiUtils.getResourceIdByName(getContext(), "R.layout.sf_layout_dialog_confirm"));
        setCancelable(cancelable);
        setCanceledOnTouchOutside(false);
        // Runs on back-key cancel when cancelable is true. The close button calls dismiss() rather
        // than cancel(), so it does not fire this, and the listener hears onCancel only once.
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
        TextView titleText = (TextView) UiUtils.findViewByName(window, "R.id.sf_confirm_title");
        if (!TextUtils.isEmpty(title)) {
            titleText.setText(title);
        }
        final TextView contentView = (TextView) UiUtils.findViewByName(window, "R.id.sf_confirm_content");
        contentView.setText(content);
        final ViewGroup contentParent = (ViewGroup) contentView.getParent();
        // This caps the content area at 90% of screen height minus 120dp. For example, a 2000px
        // screen at density 3 gives 1800 - 360 = 1440px. The listener is never removed, so it runs
        // on every layout pass; it sets the params only when the height changes, since setting them
        // requests another pass.
        contentParent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Resources res = getContext().getResources();
                int contentHeight = contentView.getMeasuredHeight();
                int screenHeight = res.getDisplayMetrics().heightPixels;
                int maxHeight = (int) (screenHeight * 0.9f - DensityUtils.dpToPx(res, 120.0f));
                ViewGroup.LayoutParams layoutParams = contentParent.getLayoutParams();
                int oldHeight = layoutParams.height;
                if (contentHeight > maxHeight) {
                    layoutParams.height = maxHeight;
                } else if(contentParent.getMeasuredHeight() < contentHeight) {
                    layoutParams.height = contentHeight;
                }
                if (layoutParams.height != oldHeight) {
                    contentParent.setLayoutParams(layoutParams);
                }
            }
        });
        UiUtils.findViewByName(window, "R.id.sf_confirm_close")
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The close button always dismisses, whatever autoDismiss is, and then
                        // reports onCancel.
                        dismiss();
                        if (listener != null) {
                            listener.onCancel();
                        }
                    }
                });
        TextView tvCancel = (TextView) UiUtils.findViewByName(window, "R.id.sf_confirm_cancel");
        if (!TextUtils.isEmpty(cancelText)) {
            tvCancel.setText(cancelText);
        }
        TextView tvConfirm = (TextView) UiUtils.findViewByName(window, "R.id.sf_confirm_ok");
        if (!TextUtils.isEmpty(confirmText)) {
            tvConfirm.setText(confirmText);
        }
        // With cancelable false, the only ways out are confirm and the close button.
        tvCancel.setVisibility(cancelable ? View.VISIBLE : View.GONE);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (autoDismiss) {
                    dismiss();
                }
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (autoDismiss) {
                    dismiss();
                }
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });
    }

    @Override
    public void show() {
        showDialog(true, true);
    }
}
