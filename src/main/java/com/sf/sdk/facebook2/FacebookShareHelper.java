/*
 * Shares content in one of two ways, either an Android ACTION_SEND chooser or the Facebook
 * ShareDialog, and also shows Facebook game-request dialogs, reporting each outcome to the
 * caller's listener. share picks the route from the share platform package. Every path adds the
 * shared activityResultListener to a fragment wrapper's dispatcher so that activity results come
 * back into this object. That listener feeds the results to the Facebook CallbackManager, which
 * lets dialog callbacks fire, and treats request code 8000 as a finished chooser. Both fields are
 * overwritten on each call, so only the most recent request receives results.
 */
package com.sf.sdk.facebook2;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.gamingservices.GameRequestDialog;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareHashtag;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.ShareMediaContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.model.ShareVideo;
import com.facebook.share.model.ShareVideoContent;
import com.facebook.share.widget.ShareDialog;
import com.sf.sdk.SFRequestListener;
import com.sf.sdk.SFRequestResultListener;
import com.sf.sdk.analytics2.AnalyticsManager;
import com.sf.sdk.data.SFGameContent;
import com.sf.sdk.data.SFGameResult;
import com.sf.sdk.data.SFShareContent;
import com.sf.sdk.lifecycle.ActivityPluginBase;
import com.sf.sdk.lifecycle.FragmentWrapper;
import com.sf.sdk.lifecycle.LifecycleListener;
import com.sf.sdk.log.LogManager;
import com.sf.sdk.login.LoginHelper;

import java.util.ArrayList;
import java.util.List;

public class FacebookShareHelper {

    /**
     * Set only by shareByIntent, just before the chooser starts. It is read when the 8000 result
     * arrives. The Facebook dialog paths use their own listener parameter instead.
     */
    private SFRequestListener requestListener;
    /**
     * Replaced by each showGameRequest and shareWithFacebookDialog call. Dialog callbacks are
     * registered on it, and they fire only because activityResultListener passes results into it.
     */
    private CallbackManager callbackManager;

    private final LifecycleListener activityResultListener = new ActivityPluginBase() {
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);

            // 8000 is the request code of the system share chooser
            if (requestCode == 8000) {
                if (requestListener != null) {
                    requestListener.onSuccess();
                }
            }
            // Stays null until a dialog method has run, so intent-only shares skip this
            // forwarding.
            if (callbackManager != null) {
                callbackManager.onActivityResult(requestCode, resultCode, data);
            }
        }
    };

    /**
     * Makes a fresh CallbackManager, picks a dialog host, registers the result callback, maps the
     * filter string and shows the invite. If canShow is false nothing is shown and the listener is
     * never called.
     */
    public void showGameRequest(Activity activity, SFGameContent gameContent, SFRequestResultListener requestListener) {
        callbackManager = CallbackManager.Factory.create();

        FragmentWrapper fragmentWrapper = LoginHelper.createFragmentWrapper(activity);
        fragmentWrapper.getDispatcher().addListener(activityResultListener);

        GameRequestDialog gameRequestDialog;

        // Prefers the platform fragment, then the support fragment, then the activity. Attaching
        // the dialog to the wrapper's fragment routes its result through the dispatcher that
        // carries activityResultListener.
        if (fragmentWrapper.getPlatformFragment() != null) {
            gameRequestDialog = new GameRequestDialog(fragmentWrapper.getPlatformFragment());
        } else if (fragmentWrapper.getSupportFragment() != null) {
            gameRequestDialog = new GameRequestDialog(fragmentWrapper.getSupportFragment());
        } else {
            gameRequestDialog = new GameRequestDialog(activity);
        }

        gameRequestDialog.registerCallback(callbackManager, new FacebookCallback<GameRequestDialog.Result>() {
            public void onSuccess(GameRequestDialog.Result result) {
                handleResult(result);
            }

            @Override
            public void onCancel() {
                if (requestListener != null) {
                    // Cancel is reported as code -5 with no message. onError below reports code 1
                    // with the Facebook error message.
                    requestListener.onFailed(-5, null);
                }
            }

            @Override
            public void onError(FacebookException error) {
                if (requestListener != null) {
                    requestListener.onFailed(1, error.getMessage());
                }
            }

            public void handleResult(GameRequestDialog.Result result) {
                if (requestListener != null) {
                    String requestId = result.getRequestId();
                    List<String> requestRecipients = result.getRequestRecipients();
                    SFGameResult gameResult = new SFGameResult();
                    gameResult.setRequestId(requestId);
                    gameResult.setRequestRecipients(requestRecipients);
                    requestListener.onSuccess(gameResult);
                    // Analytics is notified only after the listener succeeds and only when there
                    // are recipients. With a null listener this whole block is skipped, so no
                    // invite is recorded.
                    if (requestRecipients != null && !requestRecipients.isEmpty()) {
                        AnalyticsManager.getInstance().notifyInviteFriend(requestId, requestRecipients);
                    }
                }
            }
        });

        GameRequestContent.Filters filters;
        // "app_users" and "app_non_users" select their filters. Any other value, including null,
        // falls through to EVERYBODY. Calling equals on the literal keeps a null filter from
        // throwing.
        if ("app_users".equals(gameContent.getFilters())) {
            filters = GameRequestContent.Filters.APP_USERS;
        } else if ("app_non_users".equals(gameContent.getFilters())) {
            filters = GameRequestContent.Filters.APP_NON_USERS;
        } else {
            filters = GameRequestContent.Filters.EVERYBODY;
        }

        GameRequestContent content = new GameRequestContent.Builder()
                .setTitle(gameContent.getTitle())
                .setMessage(gameContent.getMessage())
                .setActionType(GameRequestContent.ActionType.INVITE)
                .setFilters(filters)
                .build();

        if (gameRequestDialog.canShow(content)) {
            gameRequestDialog.show(content);
        }
    }

    /**
     * Returns true only once a chooser has been started. Validation failures, no app able to
     * handle the intent, and any exception all return false without calling the listener.
     */
    public boolean shareByIntent(Activity activity, SFShareContent shareContent, SFRequestListener requestListener) {
        try {
            FragmentWrapper fragmentWrapper = LoginHelper.createFragmentWrapper(activity);
            fragmentWrapper.getDispatcher().addListener(activityResultListener);

            String shareType = shareContent.getShareType();
            String sharePlatform = shareContent.getSharePlatform();

            Intent intent = new Intent(Intent.ACTION_SEND);
            // Text shares need non-empty content. Title, content and url are joined with newlines,
            // and empty parts are skipped. Example: title "Hi", content "Play", url "u" gives
            // "Hi\nPlay\nu"; with no title it gives "Play\nu".
            if ("text/plain".equals(shareType)) {
                if (TextUtils.isEmpty(shareContent.getShareContent())) {
                    LogManager.error("SFSDK", "The share text content must not be null or empty.");
                    return false;
                }

                StringBuilder sb = new StringBuilder();
                if (!TextUtils.isEmpty(shareContent.getShareTitle())) {
                    sb.append(shareContent.getShareTitle());
                }

                if (!TextUtils.isEmpty(shareContent.getShareContent())) {
                    if (sb.length() > 0) {
                        sb.append("\n");
                    }
                    sb.append(shareContent.getShareContent());
                }

                if (!TextUtils.isEmpty(shareContent.getShareUrl())) {
                    if (sb.length() > 0) {
                        sb.append("\n");
                    }
                    sb.append(shareContent.getShareUrl());
                }
                intent.putExtra(Intent.EXTRA_TEXT, sb.toString());
            } else {
                // Every share type other than "text/plain" is treated as a file share and needs at
                // least one URI.
                if (shareContent.getShareUris() == null || shareContent.getShareUris().isEmpty()) {
                    LogManager.error("SFSDK", "The share file uri must not be null.");
                    return false;
                }

                if (shareContent.getShareUris().size() == 1) {
                    intent.putExtra(Intent.EXTRA_STREAM, shareContent.getShareUris().get(0));
                } else {
                    intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, new ArrayList<>(shareContent.getShareUris()));
                }

                // Grants the receiving app access to the content URIs; without these flags it
                // could fail to open them.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }

            intent.setType(shareType);
            intent.addCategory(Intent.CATEGORY_DEFAULT);

            // sharePlatform is used as a target package. When it is empty or "com.android.system"
            // the intent stays open to any app that matches.
            if (!TextUtils.isEmpty(sharePlatform) && !"com.android.system".equals(sharePlatform)) {
                intent.setPackage(sharePlatform);
            }

            // If no activity resolves, the method falls through to return false and the listener
            // field keeps its previous value.
            if (intent.resolveActivity(activity.getPackageManager()) != null ) {
                // Stored immediately before launching, so the 8000 result goes to this call's
                // listener.
                this.requestListener = requestListener;
                fragmentWrapper.startActivityForResult(Intent.createChooser(intent, ""), 8000);
                return true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    private boolean shareWithFacebookDialog(Activity activity, SFShareContent shareContent, SFRequestListener requestListener) {
        try {
            String shareType = shareContent.getShareType();
            ShareContent.Builder<?, ?> builder = null;

            StringBuilder sbContent = new StringBuilder();
            if (!TextUtils.isEmpty(shareContent.getShareTitle())) {
                sbContent.append(shareContent.getShareTitle());
            }

            if (!TextUtils.isEmpty(shareContent.getShareContent())) {
                if (sbContent.length() > 0) {
                    sbContent.append("\n");
                }
                sbContent.append(shareContent.getShareContent());
            }

            String mixContent = sbContent.toString();

            if ("text/plain".equals(shareType)) {
                // A link share needs a URL. mixContent becomes the quote, and a blank mixContent
                // still passes.
                if (TextUtils.isEmpty(shareContent.getShareUrl())) {
                    LogManager.error("SFSDK", "The share url must not be null.");
                    return false;
                }
                builder = new ShareLinkContent.Builder()
                        .setQuote(mixContent)
                        .setContentUrl(Uri.parse(shareContent.getShareUrl()));
            } else if ("image/*".equals(shareType)) {
                if (shareContent.getShareUris() == null || shareContent.getShareUris().isEmpty()) {
                    LogManager.error("SFSDK", "The share image uri must not be empty.");
                    return false;
                }

                SharePhotoContent.Builder sharePhotoBuilder = new SharePhotoContent.Builder();
                // Every photo gets the same mixContent caption, one photo per URI.
                for (Uri uri : shareContent.getShareUris()) {
                    SharePhoto photo = new SharePhoto.Builder()
                            .setCaption(mixContent)
                            .setImageUrl(uri)
                            .build();
                    sharePhotoBuilder.addPhoto(photo);
                }
                builder = sharePhotoBuilder;
            } else if ("video/*".equals(shareType)) {
                if (shareContent.getShareUris() == null || shareContent.getShareUris().isEmpty()) {
                    LogManager.error("SFSDK", "The share video uri must not be empty.");
                    return false;
                }

                // One URI becomes a ShareVideoContent titled with mixContent. Two or more become a
                // ShareMediaContent of videos, and mixContent is not used.
                if (shareContent.getShareUris().size() == 1) {
                    builder = new ShareVideoContent.Builder()
                            .setContentTitle(mixContent)
                            .setVideo(new ShareVideo.Builder().setLocalUrl(shareContent.getShareUris().get(0)).build());
                } else {
                    ShareMediaContent.Builder shareMediaBuilder = new ShareMediaContent.Builder();
                    for (Uri uri : shareContent.getShareUris()) {
                        shareMediaBuilder.addMedium(new ShareVideo.Builder()
                                .setLocalUrl(uri)
                                .build());
                    }
                    builder = shareMediaBuilder;
                }
            }

            // Page and place ids are copied as given, but a hashtag is added only when it is
            // non-empty.
            if (builder != null) {
                builder.setPageId(shareContent.getPageId());
                builder.setPlaceId(shareContent.getPlaceId());

                if (!TextUtils.isEmpty(shareContent.getShareHashtag())) {
                    builder.setShareHashtag(new ShareHashtag.Builder()
                            .setHashtag(shareContent.getShareHashtag())
                            .build());
                }

                // Created before the callback is registered, so results forwarded by
                // activityResultListener reach this dialog.
                callbackManager = CallbackManager.Factory.create();

                FragmentWrapper fragmentWrapper = LoginHelper.createFragmentWrapper(activity);
                fragmentWrapper.getDispatcher().addListener(activityResultListener);

                ShareDialog shareDialog;

                if (fragmentWrapper.getPlatformFragment() != null) {
                    shareDialog = new ShareDialog(fragmentWrapper.getPlatformFragment());
                } else if (fragmentWrapper.getSupportFragment() != null) {
                    shareDialog = new ShareDialog(fragmentWrapper.getSupportFragment());
                } else {
                    shareDialog = new ShareDialog(activity);
                }

                // Cancel maps to -5 and an error maps to 1 with its message, the same codes the
                // game-request path uses. Success carries no result data. The listener used here
                // is the parameter, not the field.
                shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
                    public void onSuccess(Sharer.Result result) {
                        handleResult(result);
                    }

                    @Override
                    public void onCancel() {
                        if (requestListener != null) {
                            requestListener.onFailed(-5, null);
                        }
                    }

                    @Override
                    public void onError(FacebookException error) {
                        if (requestListener != null) {
                            requestListener.onFailed(1, error.getMessage());
                        }
                    }

                    public void handleResult(Sharer.Result result) {
                        if (requestListener != null) {
                            requestListener.onSuccess();
                        }
                    }
                });

                // True means the dialog was asked to show, not that the share finished. The
                // outcome arrives later through the callback.
                shareDialog.show(builder.build(), ShareDialog.Mode.AUTOMATIC);

                return true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Routes on the platform package alone: "com.facebook.katana" goes to the Facebook dialog, and
     * anything else, including null, goes to the intent chooser. The listener is added here and
     * again by whichever method runs.
     */
    public boolean share(Activity activity, SFShareContent shareContent, SFRequestListener requestListener) {
        FragmentWrapper fragmentWrapper = LoginHelper.createFragmentWrapper(activity);
        fragmentWrapper.getDispatcher().addListener(activityResultListener);

        if ("com.facebook.katana".equals(shareContent.getSharePlatform())) {
            return shareWithFacebookDialog(activity, shareContent, requestListener);
        }

        return shareByIntent(activity, shareContent, requestListener);
    }
}
