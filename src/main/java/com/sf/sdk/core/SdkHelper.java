/*
 * Runs the SDK's startup prompts, picks alternate server addresses, and sends a few analytics
 * events, all from static methods that read shared state from the SdkSession singleton.
 * checkPrivacy gates checkUpdate: it calls it at once when no agreement is needed, or from the
 * dialog's agree callback. pickUrl and pickBackupUrl compare addresses by host through
 * extractHost. They prefer the current domain's configured url, then a random entry from the
 * domain config list, then the input itself. The reporting helpers send network-error, role and
 * init-start events through AnalyticsManager.
 */
package com.sf.sdk.core;

import android.app.Activity;
import android.text.TextUtils;

import com.sf.sdk.analytics2.AnalyticsManager;
import com.sf.sdk.model.DomainConfig;
import com.sf.sdk.model.ServerUrls;
import com.sf.sdk.data.SFRoleData;
import com.sf.sdk.dialog.ConfirmDialog;
import com.sf.sdk.dialog.ProtocolDialog;
import com.sf.sdk.dialog.UpdateDialog;
import com.sf.sdk.log.LogManager;
import com.sf.sdk.app.SdkSession;
import com.sf.sdk.util.Md5Utils;
import com.sf.sdk.util.NetworkUtils;
import com.sf.sdk.util.PackageUtils;
import com.sf.sdk.util.PingUtils;
import com.sf.sdk.util.PrefsUtils;
import com.sf.sdk.util.UiUtils;

import java.net.URI;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

abstract class SdkHelper {
    /**
     * 检查隐私协议
     *
     * Checking privacy agreement, then checking for updates
     */
    static void checkPrivacy(final Activity activity) {
        if (!SdkSession.getInstance().isProtocolEnabled()) {
            //  没有开启隐私功能，直接忽略
            //  The privacy check switch is not enabled in the management console, just ignore privacy check
            LogManager.info("SFSDK", "Privacy url is not open in manage console, just ignore privacy check.");
            checkUpdate(activity);
            return;
        }
        // The default of 0 means no agreement is stored; any nonzero value counts as agreed.
        if (PrefsUtils.getInt("sf.agreement", 0) != 0) {
            //  当前设备已经同意过隐私协议，直接忽略
            //  The current device is already agree the privacy, just ignore privacy check
            LogManager.info("SFSDK", "The current device is already agree the privacy, just ignore privacy check.");
            checkUpdate(activity);
            return;
        }
        final String userAgreementUrl = SdkSession.getInstance().getUserProtocolUrl();
        final String privacyPolicyUrl = SdkSession.getInstance().getPrivacyProtocolUrl();
        LogManager.info("SFSDK", "The user protocol url:" + userAgreementUrl);
        LogManager.info("SFSDK", "The privacy protocol url:" + privacyPolicyUrl);
        // Only onAgree is implemented here, so from this path the update check runs only after the
        // user agrees.
        ProtocolDialog.show(activity, userAgreementUrl, privacyPolicyUrl, new ProtocolDialog.Callback() {
            @Override
            public void onAgree() {
                // Storing 1 makes the stored-agreement check above skip the dialog on later calls.
                PrefsUtils.putInt("sf.agreement", 1);
                checkUpdate(activity);
            }
        });
    }

    static void checkUpdate(Activity activity) {
        // Without version info there is no target version, so no update prompt is shown.
        if (SdkSession.getInstance().getVersionInfo() == null) return;
        long updateVer = SdkSession.getInstance().getVersionInfo().getVersionCode();
        // Both codes are compared as longs. For example, installed 2 against remote 3 shows the
        // dialog, while an installed code equal to or above the remote one shows nothing.
        long pkgVer = PackageUtils.getVersionCode(activity, activity.getPackageName());
        if (pkgVer < updateVer) {
            UpdateDialog.show(activity, SdkSession.getInstance().getVersionInfo());
        }
    }

    private static String extractHost(String url) {
        String host = null;
        try {
            host = new URI(url).getHost();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        if (host != null) {
            return host;
        } else {
            return url;
        }
    }

    /**
     * Picks a game server address that differs from the host of the given url,
     * falling back to the given url when none is configured.
     */
    static String pickUrl(String url) {
        // Candidates are judged by host only, so a different path on the same host does not count
        // as a different address.
        String host = extractHost(url);
        ServerUrls urls = SdkSession.getInstance().getCurrentDomain();
        String configuredUrl = urls == null ? null : urls.getGameServerUrl();
        // The configured url wins only when it is non-empty and on another host; an empty value or
        // one on the same host falls through to the list.
        if (!TextUtils.isEmpty(configuredUrl) && !TextUtils.equals(extractHost(configuredUrl), host)) {
            return configuredUrl;
        }
        DomainConfig domainConfig = SdkSession.getInstance().getDomainConfig();
        List<String> gameServerUrls = domainConfig == null ? null : domainConfig.getGameServerUrls();
        if (gameServerUrls != null && !gameServerUrls.isEmpty()) {
            int size = gameServerUrls.size();
            if (size == 1) {
                // A lone entry is returned even when it shares the input's host.
                return gameServerUrls.get(0);
            }
            Random random = new Random();
            String randomUrl;
            boolean otherHost = false;
            for (String entry : gameServerUrls) {
                otherHost |= !TextUtils.equals(extractHost(entry), host);
            }
            // Draws random entries until one differs from the host; when every entry sits on the
            // host, the first draw is returned, as with a single entry.
            do {
                randomUrl = gameServerUrls.get(random.nextInt(size));
            } while (otherHost && TextUtils.equals(extractHost(randomUrl), host));
            return randomUrl;
        }
        // With neither a usable configured url nor a non-empty list, the caller's own url is
        // returned unchanged.
        return url;
    }

    /**
     * Reads the game server IP list; a missing config or list becomes an immutable empty list, so
     * callers can iterate without a null check.
     */
    static List<String> getBackupUrlList() {
        DomainConfig domainConfig = SdkSession.getInstance().getDomainConfig();
        List<String> urls = domainConfig == null ? null : domainConfig.getGameServerIps();
        if (urls != null) {
            return urls;
        }
        return Collections.emptyList();
    }

    /**
     * Reads the same list as getBackupUrlList, with the same empty-list fallback.
     */
    static List<String> getUrlList() {
        DomainConfig domainConfig = SdkSession.getInstance().getDomainConfig();
        List<String> urls = domainConfig == null ? null : domainConfig.getGameServerIps();
        if (urls != null) {
            return urls;
        }
        return Collections.emptyList();
    }

    /**
     * Picks a static resource url whose host differs from the host of the given url,
     * falling back to the given url when none is configured.
     */
    static String pickBackupUrl(String url) {
        String host = extractHost(url);
        ServerUrls urls = SdkSession.getInstance().getCurrentDomain();
        // Same selection order as pickUrl, but over the static resource url and the static url
        // list.
        String configuredUrl = urls == null ? null : urls.getGameStaticUrl();
        if (!TextUtils.isEmpty(configuredUrl) && !TextUtils.equals(extractHost(configuredUrl), host)) {
            return configuredUrl;
        }
        DomainConfig domainConfig = SdkSession.getInstance().getDomainConfig();
        List<String> staticUrls = domainConfig == null ? null : domainConfig.getGameStaticUrls();
        if (staticUrls != null && !staticUrls.isEmpty()) {
            int size = staticUrls.size();
            if (size == 1) {
                // A single static entry is returned even when it shares the input's host.
                return staticUrls.get(0);
            }
            Random random = new Random();
            String randomUrl;
            boolean otherHost = false;
            for (String entry : staticUrls) {
                otherHost |= !TextUtils.equals(extractHost(entry), host);
            }
            // Same retry rule as pickUrl: two urls on one host with different paths count as
            // equal.
            do {
                randomUrl = staticUrls.get(random.nextInt(size));
            } while (otherHost && TextUtils.equals(extractHost(randomUrl), host));
            return randomUrl;
        }
        // No usable static url is configured, so the caller's own url is returned unchanged.
        return url;
    }

    static void showVisitorDialog(Activity activity, final Runnable action) {
        // The dialog text is looked up by resource name at run time rather than by a generated id.
        ConfirmDialog confirmDialog = new ConfirmDialog(activity, UiUtils.getStringByName(activity, "R.string.sf_visitor_content"));
        confirmDialog.setListener(new ConfirmDialog.Listener() {
            @Override
            public void onConfirm() {
                action.run();
            }

            // Cancel is a no-op, so the action runs only on confirm.
            @Override
            public void onCancel() {

            }
        });
        confirmDialog.show();
    }

    static void reportNetworkError() {
        // The report is posted with a 500 ms delay.
        UiUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The same id goes into the analytics event and the ping, so the two records can
                // be matched.
                final String pingId = Md5Utils.md5(UUID.randomUUID().toString());
                Map<String, String> properties = new HashMap<>();
                properties.put("ping_id", pingId);
                properties.put("network_type", NetworkUtils.getNetworkType());
                AnalyticsManager.getInstance().trackEventDefault("network_error", properties, null);

                // The ping runs on the platform executor rather than on the thread that ran the
                // posted task.
                SdkPlatform.getInstance().getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        PingUtils.pingGoogle(pingId);
                    }
                });

            }
        }, 500);
    }

    static void reportRoleEvent(SFRoleData roleData) {
        // Types 1 to 4 map to the four event names below; any other value sends nothing, and a
        // null roleData throws a NullPointerException here.
        switch (roleData.getType()) {
            case 1:
                AnalyticsManager.getInstance().notifyRoleEvent("role_create", roleData);
                break;
            case 2:
                AnalyticsManager.getInstance().notifyRoleEvent("game_enter", roleData);
                break;
            case 3:
                AnalyticsManager.getInstance().notifyRoleEvent("level_upgrade", roleData);
                break;
            case 4:
                AnalyticsManager.getInstance().notifyRoleEvent("game_exit", roleData);
                break;
        }
    }

    static void reportInitStart(final String pingId) {
        // The init_start event is deferred until analytics reports ready for this ping id, and it
        // carries an empty property map.
        AnalyticsManager.getInstance().runWhenReady(pingId, new Runnable() {
            @Override
            public void run() {
                AnalyticsManager.getInstance().trackPluginEvent(pingId, "init_start", new HashMap<String, String>(), null);
            }
        });
    }
}
