/*
 * Central store that other SDK code fills and reads: setters take init params, the server
 * AppConfig, domain config and analytics data, and most getters derive feature flags and URLs from
 * the AppConfig. Each config-backed getter checks for a null config first and returns a fallback
 * of false, 0, an empty string or null, often logging, so callers can query before the config
 * arrives. A feature flag counts as on only when its state value is exactly 1, so 0 or 2 both mean
 * off. AppKeys and ServerClock have no setters and are built on first request.
 */
package com.sf.sdk.app;

import com.sf.sdk.config.AccountType;
import com.sf.sdk.config2.AppConfig;
import com.sf.sdk.config2.AppKeys;
import com.sf.sdk.data.SFAppsFlyerData;
import com.sf.sdk.data.SFFirebaseData;
import com.sf.sdk.data.SFInitParams;
import com.sf.sdk.data.SFThinkingData;
import com.sf.sdk.log.LogManager;
import com.sf.sdk.model.DomainConfig;
import com.sf.sdk.model.ServerClock;
import com.sf.sdk.model.ServerUrls;

/**
 * Lazily created process-wide singleton holding init params, server config, domain config and
 * analytics data.
 */
public class SdkSession {
    /**
     * Created on the first getInstance call and then reused for the life of the process.
     */
    private static SdkSession instance;

    private AppConfig config;

    private SFAppsFlyerData appsFlyerData;

    private String appKey;

    private String appId;

    private ServerUrls currentDomain;

    private DomainConfig domainConfig;

    private SFFirebaseData firebaseData;

    private String gameServerIp;

    private AppKeys appKeys;

    private SFThinkingData thinkingData;

    private ServerClock serverClock;


    private SdkSession() {
    }

    public static SdkSession getInstance() {
        if (instance == null) {
            instance = new SdkSession();
        }
        return instance;
    }

    public boolean isPayEnabled() {
        if (config == null) {
            LogManager.info("SFSDK", "config is null");
            return false;
        }
        return config.getPayState() == 1;
    }

    public boolean isProtocolEnabled() {
        if (config == null) {
            LogManager.info("SFSDK", "config is null");
            return false;
        }
        return config.getProtocolState() == 1;
    }

    /**
     * Needs a config, a non-null and non-empty social type list, and social state 1; the three
     * per-provider checks below all start from this.
     */
    public boolean isSocialLoginEnabled() {
        return config != null && config.getSocialLoginTypes() != null
                && !config.getSocialLoginTypes().isEmpty() && config.getSocialLoginState() == 1;
    }

    public boolean isVisitorLoginAllowed() {
        if (!isSocialLoginEnabled()) {
            return false;
        }
        // Types are held as strings, so the int code is turned into text first: Visitor 1 becomes
        // "1". With types ["1","3"], visitor and Google pass while Facebook ("4") fails.
        return config.getSocialLoginTypes().contains(String.valueOf(AccountType.Visitor));
    }

    public boolean isFacebookLoginAllowed() {
        if (!isSocialLoginEnabled()) {
            return false;
        }
        return config.getSocialLoginTypes().contains(String.valueOf(AccountType.Facebook));
    }

    public boolean isGoogleLoginAllowed() {
        if (!isSocialLoginEnabled()) {
            return false;
        }
        return config.getSocialLoginTypes().contains(String.valueOf(AccountType.Google));
    }

    /**
     * Unlike most config getters, this one returns false without logging when config is missing.
     */
    public boolean isEmailLoginEnabled() {
        if (config == null) {
            return false;
        }
        return config.getEmailLoginState() == 1;
    }

    public boolean isLoginEnabled() {
        if (config == null) {
            LogManager.info("SFSDK", "config is null");
            return false;
        }
        // At least one login method must be open before the overall state counts: email 0, social
        // 0, login 1 gives false with a warning; email 1, social 0, login 1 gives true.
        if (config.getEmailLoginState() != 1
                && config.getSocialLoginState() != 1) {
            LogManager.warn("SFSDK", "email login and social login both closed. login will be closed");
            return false;
        }
        return config.getLoginState() == 1;
    }

    /**
     * True only for login mode 0; a missing config counts as not silent.
     */
    public boolean isSilentLoginMode() {
        if (config == null) {
            LogManager.info("SFSDK", "config is null");
            return false;
        }
        return config.getLoginMode() == 0;
    }

    /**
     * A null params argument throws; orientation goes into a field declared further down and has
     * no getter here.
     */
    public void setInitParams(SFInitParams params) {
        this.appId = params.getAppID();
        this.appKey = params.getAppKey();
        this.orientation = params.getOrientation();
    }

    public String getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public SFAppsFlyerData getAppsFlyerData() {
        return appsFlyerData;
    }

    public void setAppsFlyerData(SFAppsFlyerData data) {
        this.appsFlyerData = data;
    }

    private int orientation;

    /**
     * Returns the config's channel id, or 0 before config is set.
     */
    public Integer getChannelId() {
        if (config == null) {
            return 0;
        }
        return config.getChannelId();
    }

    /**
     * Returns null rather than an empty value when config is missing, as getVersionInfo does;
     * callers must check.
     */
    public AppConfig.SocialLinks getSocialLinks() {
        if (config == null) {
            return null;
        }
        return config.getSocialLinks();
    }

    public AppConfig getConfig() {
        return config;
    }

    public void setConfig(AppConfig config) {
        this.config = config;
    }

    /**
     * The URL getters return an empty string, never null, when config is missing, and log that the
     * config is absent.
     */
    public String getCustomerServiceBaseUrl() {
        if (config == null) {
            LogManager.info("SFSDK", "config is null");
            return "";
        }
        return config.getCustomerServiceBaseUrl();
    }

    public String getCustomerServiceJumpUrl() {
        if (config == null) {
            LogManager.info("SFSDK", "config is null");
            return "";
        }
        return config.getCustomerServiceJumpUrl();
    }

    public ServerUrls getCurrentDomain() {
        return currentDomain;
    }

    public void setCurrentDomain(ServerUrls currentDomain) {
        this.currentDomain = currentDomain;
    }

    public DomainConfig getDomainConfig() {
        return domainConfig;
    }

    /**
     * Also replaces currentDomain with the config's, so whichever setter runs last wins. A null
     * argument throws.
     */
    public void setDomainConfig(DomainConfig domainConfig) {
        this.currentDomain = domainConfig.getCurrentDomain();
        this.domainConfig = domainConfig;
    }

    public SFFirebaseData getFirebaseData() {
        return firebaseData;
    }

    public void setFirebaseData(SFFirebaseData data) {
        this.firebaseData = data;
    }

    public String getGameServerIp() {
        return gameServerIp;
    }

    public void setGameServerIp(String gameServerIp) {
        this.gameServerIp = gameServerIp;
    }

    /**
     * Returns 0 before config is set, so callers cannot tell a missing config from a real score of
     * 0.
     */
    public double getGoogleStoreScore() {
        if (config == null) {
            return 0;
        }
        return config.getGoogleStoreScore();
    }

    public String getGoogleWebClientId() {
        if (config == null) {
            return "";
        }
        return config.getGoogleWebClientId();
    }

    public String getPrivacyProtocolUrl() {
        if (config == null) {
            LogManager.info("SFSDK", "config is null");
            return "";
        }
        return config.getPrivacyProtocolUrl();
    }

    /**
     * Built on first call from AppBootstrap.getApplication() and kept, so calling it before
     * AppBootstrap.init passes a null Application into AppKeys.
     */
    public AppKeys getAppKeys() {
        if (appKeys == null) {
            appKeys = new AppKeys(AppBootstrap.getApplication());
        }
        return appKeys;
    }

    public ServerClock getServerClock() {
        // Built once with a null first argument and 0L, then kept, since no setter exists to
        // replace it.
        if (serverClock == null) {
            serverClock = ServerClock.create(null, 0L);
        }
        return serverClock;
    }

    public SFThinkingData getThinkingData() {
        return thinkingData;
    }

    public void setThinkingData(SFThinkingData thinkingData) {
        this.thinkingData = thinkingData;
    }

    public String getUserProtocolUrl() {
        if (config == null) {
            LogManager.info("SFSDK", "config is null");
            return "";
        }
        return config.getUserProtocolUrl();
    }

    public AppConfig.VersionInfo getVersionInfo() {
        if (config == null) {
            return null;
        }
        return config.getVersionInfo();
    }
}
