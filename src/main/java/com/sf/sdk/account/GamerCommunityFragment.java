/*
 * Builds a dialog with one entry for each of five social platforms, reading the links from
 * SdkSession once each time the view is created. An entry is hidden when no links object exists or
 * that platform's getter returns an empty value. Otherwise its click forwards getLinkByPlatform
 * for that platform to the listener. The close control and the link clicks only call the listener,
 * which is left to dismiss the dialog and open the link.
 */
package com.sf.sdk.account;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sf.sdk.callback.CloseListener;
import com.sf.sdk.config2.AppConfig;
import com.sf.sdk.lifecycle.BaseDialogFragment;
import com.sf.sdk.app.SdkSession;
import com.sf.sdk.util.UiUtils;

/**
 * Displays a list of gamer community links.
 */
public class GamerCommunityFragment extends BaseDialogFragment {

    /**
     * Read at each click, so clicks made before setListener are ignored.
     */
    private GamerCommunityListener listener;

    public void setListener(GamerCommunityListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(
                UiUtils.getResourceIdByName(activity, "R.layout.sf_layout_gamer_community"),
                container,
                false);
        UiUtils.findViewByName(view, "R.id.sf_community_close")
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onClose();
                        }
                    }
                });

        // Read once per view creation and captured by every click handler below.
        final AppConfig.SocialLinks socialLinks = SdkSession.getInstance().getSocialLinks();
        View facebookView = UiUtils.findViewByName(view, "R.id.sf_community_facebook");
        // Visibility is decided by getFacebook, while the click sends
        // getLinkByPlatform("facebook"); the same hide-or-bind pattern repeats for each platform
        // below.
        if (socialLinks == null || TextUtils.isEmpty(socialLinks.getFacebook())) {
            facebookView.setVisibility(View.GONE);
        } else {
            facebookView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onLinkClick(socialLinks.getLinkByPlatform("facebook"));
                    }
                }
            });
        }

        View discordView = UiUtils.findViewByName(view, "R.id.sf_community_discord");
        // Hidden under the same rule as the other entries, checked against getDiscord.
        if (socialLinks == null || TextUtils.isEmpty(socialLinks.getDiscord())) {
            discordView.setVisibility(View.GONE);
        } else {
            discordView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onLinkClick(socialLinks.getLinkByPlatform("discord"));
                    }
                }
            });
        }

        View instagramView = UiUtils.findViewByName(view, "R.id.sf_community_instagram");
        // Hidden under the same rule as the other entries, checked against getInstagram.
        if (socialLinks == null || TextUtils.isEmpty(socialLinks.getInstagram())) {
            instagramView.setVisibility(View.GONE);
        } else {
            instagramView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onLinkClick(socialLinks.getLinkByPlatform("instagram"));
                    }
                }
            });
        }

        View twitterView = UiUtils.findViewByName(view, "R.id.sf_community_twitter");
        // Hidden under the same rule as the other entries, checked against getTwitter.
        if (socialLinks == null || TextUtils.isEmpty(socialLinks.getTwitter())) {
            twitterView.setVisibility(View.GONE);
        } else {
            twitterView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onLinkClick(socialLinks.getLinkByPlatform("twitter"));
                    }
                }
            });
        }

        View lineView = UiUtils.findViewByName(view, "R.id.sf_community_line");
        // Last entry; when SocialLinks is null, all five entries end up hidden.
        if (socialLinks == null || TextUtils.isEmpty(socialLinks.getLine())) {
            lineView.setVisibility(View.GONE);
        } else {
            lineView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onLinkClick(socialLinks.getLinkByPlatform("line"));
                    }
                }
            });
        }
        return view;
    }

    /**
     * Adds the link click to the close callback inherited from CloseListener.
     */
    public interface GamerCommunityListener extends CloseListener {

        /**
         * Called when a community entry is clicked.
         *
         * @param link the link of the clicked platform
         */
        void onLinkClick(String link);
    }
}
