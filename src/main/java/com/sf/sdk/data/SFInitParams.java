/*
 * Immutable init parameters. Each Builder setter stores one value and returns the same builder, so
 * the calls chain. build then copies the current three values into a new SFInitParams through the
 * private constructor. The builder can be reused, and later setter calls do not change objects
 * already built.
 */
package com.sf.sdk.data;

/**
 * The game's app id, app key and screen orientation for SDK init. Built with {@link Builder}.
 */
public class SFInitParams {

    private final String appID;
    private final String appKey;
    private final int orientation;

    private SFInitParams(Builder builder) {
        this.appID = builder.appID;
        this.appKey = builder.appKey;
        this.orientation = builder.orientation;
    }

    public String getAppID() {
        return appID;
    }

    public String getAppKey() {
        return appKey;
    }

    public int getOrientation() {
        return orientation;
    }

    public static class Builder {
        private String appID;
        private String appKey;
        /**
         * Stays 0 if setOrientation is never called, just as appID and appKey stay null if their
         * setters are never called.
         */
        private int orientation;

        public Builder setAppID(String appID) {
            this.appID = appID;
            return this;
        }

        public Builder setAppKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        public Builder setOrientation(int orientation) {
            this.orientation = orientation;
            return this;
        }

        public SFInitParams build() {
            return new SFInitParams(this);
        }
    }
}
