/*
 * Shows the progress layout in a dialog whose theme is picked at construction: the mask style when
 * cancelable is true, which is the default, and the common style otherwise. The flag only chooses
 * the theme.
 */
package com.sf.sdk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.sf.sdk.util.UiUtils;

public class ProgressDialog extends Dialog {

    private final Context context;

    public ProgressDialog(Context context) {
        this(context, true);
    }

    public ProgressDialog(Context context, boolean cancelable) {
        super(context, UiUtils.getResourceIdByName(context,
                cancelable ? "R.style.SFDialogWithMask" : "R.style.SFCommonDialog"));
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(UiUtils.getResourceIdByName(context, "R.layout.sf_layout_dialog_progress"));
    }
}
