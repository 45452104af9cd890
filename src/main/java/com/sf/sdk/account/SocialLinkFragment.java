/*
 * Shows a dialog where the signed-in player links extra sign-in methods, and marks each method
 * that is already linked. onCreateView inflates the layout, hides the buttons for methods the
 * SdkSession does not allow, wires the clicks, then calls loadLinkedAccounts, which shows a
 * loading dialog until the platform returns its linked accounts. Google and Facebook clicks go
 * through performLink and, on success, markLinked. The email button and the close button are
 * handed to the LinkListener set by setListener. Both the fetch path and the link path end in
 * updateLinkedState, which disables and relabels the linked buttons using linkedColor.
 */
package com.sf.sdk.account;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.util.Consumer;

import com.sf.sdk.callback.ResultCallback;
import com.sf.sdk.callback.CloseListener;
import com.sf.sdk.core.SdkPlatform;
import com.sf.sdk.app.SdkSession;
import com.sf.sdk.data.SFAccount;
import com.sf.sdk.data.SFUser;
import com.sf.sdk.lifecycle.BaseDialogFragment;
import com.sf.sdk.log.LogManager;
import com.sf.sdk.login.LoginHelper;
import com.sf.sdk.logintype.LoginTypes;
import com.sf.sdk.util.PackageUtils;
import com.sf.sdk.util.UiUtils;

import java.util.Collection;
import java.util.List;
import java.util.Set;

public class SocialLinkFragment extends BaseDialogFragment {

    /**
     * The buttons are kept as fields because updateLinkedState is called from the link and fetch
     * callbacks, not from onCreateView itself.
     */
    private TextView googleButton;
    private TextView facebookButton;
    private TextView emailButton;
    private LinkListener listener;
    /**
     * Text color for a linked button. It is read once in onCreateView, so updateLinkedState relies
     * on onCreateView having run first.
     */
    private int linkedColor;

    /**
     * Starts linking for the given login type through LoginHelper. Only success changes the UI,
     * through markLinked, so a failed link leaves the button clickable for another try.
     */
    private void performLink(final int loginType) {
        LoginHelper.linkLoginByType(activity, loginType, true, new ResultCallback<SFUser>() {
            @Override
            public void onSuccess(SFUser user) {
                markLinked(loginType);
            }

            @Override
            public void onFailed(int code, String message) {
            }
        });
    }

    /**
     * The loading dialog stays up until the fetch callback dismisses it. The callback does not use
     * the list it receives; it reads the linked types from SdkPlatform.getAccountTypes instead.
     */
    private void loadLinkedAccounts() {
        showLoadingDialog();

        SdkPlatform.getInstance().fetchLinkedAccounts(new Consumer<List<SFAccount>>() {
            @Override
            public void accept(List<SFAccount> accounts) {
                dismissDialog();
                updateLinkedState(SdkPlatform.getInstance().getAccountTypes());
            }
        });
    }

    /**
     * Adds the newly linked type to the set from getAccountTypes and redraws, so a button shows as
     * linked without fetching again. Example: the set {2} plus Google's 3 gives {2, 3}, which
     * disables both the email and the Google buttons.
     */
    public void markLinked(int loginType) {
        Set<Integer> linkedTypes = SdkPlatform.getInstance().getAccountTypes();
        linkedTypes.add(loginType);
        updateLinkedState(linkedTypes);
    }

    public void setListener(LinkListener listener) {
        this.listener = listener;
    }

    private void updateLinkedState(Collection<Integer> linkedTypes) {
        Context context = getContext();
        // Callbacks can arrive after the fragment is detached, and without a context the string
        // lookup cannot run. An empty set has nothing to mark.
        if (context == null || !isAdded() || linkedTypes.isEmpty()) {
            return;
        }

        // The types match the values the click handlers pass: 3 for Google and 4 for Facebook,
        // while 2 marks the email button. Any other type in the collection is ignored.
        if (linkedTypes.contains(3)) {
            googleButton.setEnabled(false);
            googleButton.setTextColor(linkedColor);
            googleButton.setText(UiUtils.getStringByName(context, "R.string.sf_link_done_google"));
        }
        if (linkedTypes.contains(4)) {
            facebookButton.setEnabled(false);
            facebookButton.setTextColor(linkedColor);
            facebookButton.setText(UiUtils.getStringByName(context, "R.string.sf_link_done_facebook"));
        }
        if (linkedTypes.contains(2)) {
            emailButton.setEnabled(false);
            emailButton.setTextColor(linkedColor);
            emailButton.setText(UiUtils.getStringByName(context, "R.string.sf_link_done_email"));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The color is loaded here, before loadLinkedAccounts at the end of this method can lead
        // to updateLinkedState.
        linkedColor = UiUtils.getColor(activity, "R.color.sf_btn_linked_color");

        View view = inflater.inflate(UiUtils.getResourceIdByName(activity, "R.layout.sf_layout_social_link"), container, false);

        UiUtils.findViewByName(view, "R.id.sf_link_close").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onClose();
                }
            }
        });

        googleButton = (TextView) UiUtils.findViewByName(view, "R.id.sf_link_with_google");
        facebookButton = (TextView) UiUtils.findViewByName(view, "R.id.sf_link_with_facebook");
        emailButton = (TextView) UiUtils.findViewByName(view, "R.id.sf_link_with_email");

        SdkSession sdkSession = SdkSession.getInstance();

        // A method that is not allowed is hidden with GONE rather than disabled, and its button
        // gets no click listener.
        if (sdkSession.isGoogleLoginAllowed()) {
            googleButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    performLink(3);
                }
            });
        } else {
            googleButton.setVisibility(View.GONE);
        }

        if (sdkSession.isFacebookLoginAllowed()) {
            facebookButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // 需要客户端安装了Facebook应用
                    if (!PackageUtils.isAnyInstalled(activity, LoginTypes.facebookPackages)) {
                        // A Facebook link is refused before LoginHelper is called when none of the
                        // Facebook packages is installed. The user sees a message and the error is
                        // logged.
                        UiUtils.showMessage(activity, "R.string.sf_facebook_not_installed");
                        LogManager.error("SFSDK", "Facebook login failed. The facebook app is not installed.");
                        return;
                    }
                    performLink(4);
                }
            });
        } else {
            facebookButton.setVisibility(View.GONE);
        }

        if (sdkSession.isEmailLoginEnabled()) {
            // Email linking is not done here; the tap is only passed to the listener, so the host
            // decides what happens next.
            emailButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onEmailLink();
                    }
                }
            });
        } else {
            emailButton.setVisibility(View.GONE);
        }

        // Called last, so the button fields are bound before any linked state is applied to them.
        loadLinkedAccounts();
        return view;
    }

    /**
     * Callbacks for the host: onEmailLink for the email button, and the inherited onClose for the
     * close button.
     */
    public interface LinkListener extends CloseListener {
        void onEmailLink();
    }

}
