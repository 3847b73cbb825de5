package com.q1.sdk.entity;

import com.q1.sdk.callback.Q1Callback;

/** Stand-in for the Q1 platform SDK: its settings (SDK type, environment) and the app's callback. */
public class SdkConfig {
    private SdkTypeEnum sdkType;
    private int environment;
    private Q1Callback callback;

    public SdkTypeEnum getSdkType() {
        return sdkType;
    }

    public void setSdkType(SdkTypeEnum sdkType) {
        this.sdkType = sdkType;
    }

    public int getEnvironment() {
        return environment;
    }

    public void setEnvironment(int environment) {
        this.environment = environment;
    }

    public Q1Callback getCallback() {
        return callback;
    }

    public void setCallback(Q1Callback callback) {
        this.callback = callback;
    }

    @Override
    public String toString() {
        return "sdkType=" + sdkType + ", environment=" + environment;
    }

    public static class Builder {
        private final SdkConfig config = new SdkConfig();

        public Builder sdkType(SdkTypeEnum sdkType) {
            config.sdkType = sdkType;
            return this;
        }

        public Builder environment(int environment) {
            config.environment = environment;
            return this;
        }

        public Builder callback(Q1Callback callback) {
            config.callback = callback;
            return this;
        }

        public SdkConfig build() {
            return config;
        }
    }
}
