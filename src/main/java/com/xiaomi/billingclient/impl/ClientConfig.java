/*
 * Process-wide holder of session strings: BillingClientImpl writes packageName, sdkType and
 * targetPackage into its single instance, and reportProcess reads packageName and sdkType back.
 */
package com.xiaomi.billingclient.impl;

public class ClientConfig {
    public String packageName;
    public String appId;
    public String sdkType;
    public String targetPackage;
    public String sessionId;
    public String channel;
    public String testId;
    public String testGroups;
    public String jsInfo;

    public static final class ConfigHolder {
        public static final ClientConfig instance = new ClientConfig();
    }
}
