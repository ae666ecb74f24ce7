package com.xiaomi.billingclient.callback;

/**
 * WebView加载页面的监听
 *
 */
public interface WebViewLoadListener {

    /**
     * 页面加载完成时状态通知
     */
    void onLoadReady();

    /**
     * 页面加载失败时状态通知
     */
    void onLoadError();
}
