/*
 * Turns the server's app configuration JSON into typed fields through parseJson and exposes them
 * through getters. The nested version block becomes a VersionInfo. The five community link strings
 * are copied into a SocialLinks object the first time getSocialLinks is called, and that object is
 * then cached. channelId never comes from the JSON and is filled only through setChannelId.
 */
package com.sf.sdk.config2;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.Size;

import com.sf.sdk.app.AppBootstrap;
import com.sf.sdk.login.SdkUtils;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * App配置数据
 */
@SuppressWarnings("unused")
public class AppConfig {
    /**
     * Read with optInt, so a missing key gives 0, whereas loginState, emailLoginState,
     * socialLoginState and payState use getInt and make parseJson throw when absent.
     */
    private Integer loginMode;
    private Integer loginState;
    private Integer emailLoginState;
    private Integer socialLoginState;
    /**
     * Stays null when the server sends an empty string; otherwise it is a fixed-size list from
     * Arrays.asList, so add or remove on it throws UnsupportedOperationException.
     */
    @Nullable
    @Size(min = 0)
    private List<String> socialLoginTypes;
    private Integer payState;
    private Integer protocolState;
    private String userProtocolUrl;
    private String privacyProtocolUrl;
    private String riskUrl;
    private String customerServiceBaseUrl;
    private String customerServiceJumpUrl;
    private String communityLine;
    private String communityDiscord;
    private String communityFacebook;
    private String communityInstagram;
    private String communityTwitter;

    private String ipAddress;
    private String googleProductId;
    private String googleWebClientId;
    /**
     * Falls back to 0 when the key is absent or not numeric.
     */
    private double googleStoreScore;

    /**
     * parseJson never touches this; it stays null until setChannelId is called.
     */
    @Nullable
    private Integer channelId;

    @Nullable
    private VersionInfo versionInfo;
    /**
     * Cache filled on the first getSocialLinks call from the community fields as they are at that
     * moment.
     */
    @Nullable
    private SocialLinks socialLinks;
    /**
     * Null when the key is missing or its value is not a JSON object.
     */
    private JSONObject gameFunctionSwitch;

    /**
     * Fields are assigned in order, so a JSONException from a missing required key leaves the
     * earlier fields already updated. On a repeat call, socialLoginTypes, versionInfo and
     * gameFunctionSwitch keep their old values when their keys are empty or absent.
     */
    public void parseJson(JSONObject data) throws JSONException {
        loginMode = data.optInt("loginMode");
        loginState = data.getInt("loginState");
        emailLoginState = data.getInt("emailLoginState");
        socialLoginState = data.getInt("socialLoginState");
        // getString throws if the key is absent. A value such as "google,facebook" becomes
        // ["google", "facebook"], and no trimming is done around the commas.
        String socialLoginTypesValue = data.getString("socialLoginTypes");
        if (!TextUtils.isEmpty(socialLoginTypesValue)) {
            socialLoginTypes = Arrays.asList(socialLoginTypesValue.split(","));
        }
        payState = data.getInt("payState");
        protocolState = data.optInt("protocolState");
        userProtocolUrl = data.optString("userProtocolUrl");
        privacyProtocolUrl = data.optString("privacyProtocolUrl");
        // Several JSON keys are spelled differently from their fields ("riskURL", "communityLINE",
        // "communityINS", "googleProductID"), and they must match the server's spelling exactly.
        riskUrl = data.optString("riskURL");
        customerServiceBaseUrl = data.optString("customerServiceBaseUrl");
        customerServiceJumpUrl = data.optString("customerServiceJumpUrl");
        communityLine = data.optString("communityLINE");
        communityDiscord = data.optString("communityDiscord");
        communityFacebook = data.optString("communityFacebook");
        communityInstagram = data.optString("communityINS");
        communityTwitter = data.optString("communityTwitter");
        ipAddress = data.optString("ipAddress");
        googleProductId = data.optString("googleProductID");
        googleWebClientId = data.optString("googleWebClientId");
        googleStoreScore = data.optDouble("googleStoreScore", 0d);
        // Once "version" is present, all four inner keys are required; any missing one throws and
        // leaves versionInfo holding a partly filled object.
        if (data.has("version")) {
            JSONObject version = data.getJSONObject("version");
            versionInfo = new VersionInfo();
            versionInfo.versionCode = version.getInt("versionCode");
            versionInfo.versionName = version.getString("versionName");
            versionInfo.url = version.getString("url");
            versionInfo.forceUpdate = version.getInt("forceUpdate");
        }
        if (data.has("gameFunctionSwitch")) {
            // The has check plus optJSONObject still yields null if the value is not an object.
            gameFunctionSwitch = data.optJSONObject("gameFunctionSwitch");
        }
    }

    @Nullable
    public Integer getChannelId() {
        return channelId;
    }

    public void setChannelId(@Nullable Integer channelId) {
        this.channelId = channelId;
    }

    /**
     * Never returns null. Because of the cache, a getSocialLinks call made before parseJson keeps
     * the empty links, and later parses do not refresh them.
     */
    @NonNull
    public SocialLinks getSocialLinks() {
        if (socialLinks == null) {
            socialLinks = new SocialLinks();
            socialLinks.setLine(communityLine);
            socialLinks.setDiscord(communityDiscord);
            socialLinks.setFacebook(communityFacebook);
            socialLinks.setInstagram(communityInstagram);
            socialLinks.setTwitter(communityTwitter);
        }
        return socialLinks;
    }

    public String getCustomerServiceBaseUrl() {
        return customerServiceBaseUrl;
    }

    public String getCustomerServiceJumpUrl() {
        return customerServiceJumpUrl;
    }

    public Integer getEmailLoginState() {
        return emailLoginState;
    }

    public JSONObject getGameFunctionSwitch() {
        return gameFunctionSwitch;
    }

    public double getGoogleStoreScore() {
        return googleStoreScore;
    }

    public String getGoogleWebClientId() {
        return googleWebClientId;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public Integer getLoginMode() {
        return loginMode;
    }

    public Integer getLoginState() {
        return loginState;
    }

    public Integer getPayState() {
        return payState;
    }

    public String getPrivacyProtocolUrl() {
        return privacyProtocolUrl;
    }

    public Integer getProtocolState() {
        return protocolState;
    }

    public Integer getSocialLoginState() {
        return socialLoginState;
    }

    public List<String> getSocialLoginTypes() {
        return socialLoginTypes;
    }

    public String getUserProtocolUrl() {
        return userProtocolUrl;
    }

    @Nullable
    public VersionInfo getVersionInfo() {
        return versionInfo;
    }

    /**
     * Created only by parseJson when the "version" object is present.
     */
    public static final class VersionInfo {
        private String url;
        private Integer versionCode;
        private String versionName;
        private Integer forceUpdate;

        public String getUrl() {
            return url;
        }

        public Integer getVersionCode() {
            return versionCode;
        }

        public String getVersionName() {
            return versionName;
        }

        /**
         * Only the value 1 counts as forced: for example 0 or 2 both return false. A null
         * forceUpdate would throw on unboxing.
         */
        public boolean isForceUpdate() {
            return forceUpdate == 1;
        }
    }

    /**
     * Holds one link string per community platform; each string is empty when the config omitted
     * it.
     */
    public static final class SocialLinks {
        private String line;
        private String discord;
        private String facebook;
        private String instagram;
        private String twitter;

        /**
         * Platform keys must be lower case. Any other value throws IllegalStateException rather
         * than returning null. Facebook is the only case that goes through SdkUtils.getFacebookUrl
         * with the application context instead of returning the stored string directly.
         */
        @Nullable
        public String getLinkByPlatform(@NonNull String platform) {
            String url;
            switch (platform) {
                case "twitter":
                    url = getTwitter();
                    break;
                case "line":
                    url = getLine();
                    break;
                case "instagram":
                    url = getInstagram();
                    break;
                case "facebook":
                    url = SdkUtils.getFacebookUrl(AppBootstrap.getApplication(), facebook);
                    break;
                case "discord":
                    url = getDiscord();
                    break;
                default:
                    throw new IllegalStateException("Unexpected value: " + platform);
            }
            return url;
        }

        public String getDiscord() {
            return discord;
        }

        public String getFacebook() {
            return facebook;
        }

        public String getInstagram() {
            return instagram;
        }

        public String getLine() {
            return line;
        }

        public String getTwitter() {
            return twitter;
        }

        /**
         * True when at least one of the five links is non-empty. Keys missing from the config
         * arrive as empty strings through optString, so they count as absent here.
         */
        public boolean hasAnyLink() {
            return !TextUtils.isEmpty(line) || !TextUtils.isEmpty(discord) || !TextUtils.isEmpty(facebook) || !TextUtils.isEmpty(instagram) || !TextUtils.isEmpty(twitter);
        }

        public void setDiscord(String discord) {
            this.discord = discord;
        }

        public void setFacebook(String facebook) {
            this.facebook = facebook;
        }

        public void setInstagram(String instagram) {
            this.instagram = instagram;
        }

        public void setLine(String line) {
            this.line = line;
        }

        public void setTwitter(String twitter) {
            this.twitter = twitter;
        }

    }

}
