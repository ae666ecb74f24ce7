package com.xiaomi.billingclient.config;

/**
 * Pages and endpoints of the store's web side. MESSAGE_URL is the page that runs the H5 bridge;
 * the float config is fetched through the service; preloadUrl warms the WebView cache.
 */
public class UrlConfig {
    public static final String MESSAGE_URL = "https://pay.example/h5/message";
    public static final String FLOAT_CONFIG_URL = "https://pay.example/api/float/config";
    /**
     * Not final, unlike the two constants, so it can be reassigned at runtime.
     */
    public static String preloadUrl = "https://pay.example/h5/preload";
}
