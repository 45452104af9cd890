/*
 * Support fragment base that casts its host to BaseActivity on attach and uses that host to show
 * one progress dialog at a time. It also offers a helper that underlines a TextView's text.
 */
package com.sf.sdk.lifecycle;

import android.content.Context;
import android.graphics.Paint;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.sf.sdk.dialog.ProgressDialog;

public class BaseDialogFragment extends Fragment {

    private ProgressDialog loadingDialog;
    protected BaseActivity activity;

    /**
     * The reference is cleared even when the dialog was not showing, so the next showDialog always
     * builds a new one.
     */
    protected void dismissDialog() {
        try {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            loadingDialog = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void underline(TextView textView) {
        Paint paint = textView.getPaint();
        // setFlags replaces every paint flag instead of adding one, which is why anti-aliasing is
        // turned back on afterwards.
        paint.setFlags(Paint.UNDERLINE_TEXT_FLAG);
        paint.setAntiAlias(true);
    }

    protected void showDialog(boolean cancelable) {
        try {
            if (loadingDialog != null) {
                dismissDialog();
            }
            // activity is assigned only in onAttach, so this depends on the fragment being
            // attached.
            loadingDialog = new ProgressDialog(activity, cancelable);
            loadingDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void showLoadingDialog() {
        showDialog(true);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that is not a BaseActivity makes this cast throw ClassCastException.
        this.activity = (BaseActivity) context;
    }

}
