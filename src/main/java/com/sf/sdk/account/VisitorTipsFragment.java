/*
 * Shows a notice to a visitor-account player that offers to link the account, switch accounts, or
 * close. setLinked must be called before the view is created, because onCreateView reads the flag
 * once to reveal one of two action groups, each with its own link and switch buttons. Every button
 * only forwards to the VisitorTipsListener, so the host decides what each action does.
 */
package com.sf.sdk.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sf.sdk.callback.CloseListener;
import com.sf.sdk.lifecycle.BaseDialogFragment;
import com.sf.sdk.util.UiUtils;

public class VisitorTipsFragment extends BaseDialogFragment {

    private VisitorTipsListener listener;

    /**
     * Chooses which action group is shown. It is false by default, which shows the switch group.
     */
    private boolean linked;

    public void setListener(VisitorTipsListener listener) {
        this.listener = listener;
    }

    public void setLinked(boolean linked) {
        this.linked = linked;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(UiUtils.getResourceIdByName(activity, "R.layout.sf_layout_visitor_tips"), container, false);

        UiUtils.findViewByName(view, "R.id.sf_visitor_close").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClose();
                }
            }
        });

        // The chosen group is made visible here. The other group is not touched, so its visibility
        // is whatever the layout sets.
        if (linked) {
            UiUtils.findViewByName(view, "R.id.sf_visitor_link_actions").setVisibility(View.VISIBLE);

            UiUtils.findViewByName(view, "R.id.sf_visitor_link_account1").setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onLinkAccount();
                    }
                }
            });

            UiUtils.findViewByName(view, "R.id.sf_visitor_switch_account1").setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onSwitchAccount();
                    }
                }
            });

            // The ignore button exists only in the linked group and acts the same as close.
            UiUtils.findViewByName(view, "R.id.sf_visitor_link_ignore").setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClose();
                    }
                }
            });
        } else {
            // The unlinked group's link and switch buttons call the same listener methods as the
            // linked group, so the host cannot tell which group was used.
            UiUtils.findViewByName(view, "R.id.sf_visitor_switch_actions").setVisibility(View.VISIBLE);

            UiUtils.findViewByName(view, "R.id.sf_visitor_link_account2").setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onLinkAccount();
                    }
                }
            });

            UiUtils.findViewByName(view, "R.id.sf_visitor_switch_account2").setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onSwitchAccount();
                    }
                }
            });
        }

        return view;
    }

    /**
     * Host callbacks for the tips dialog. onClose is inherited from CloseListener and is fired by
     * both the close and the ignore buttons.
     */
    public interface VisitorTipsListener extends CloseListener {
        void onLinkAccount();

        void onSwitchAccount();
    }
}
