/*
 * Callback the overlay popups invoke every time their dismiss method runs.
 */
package com.xiaomi.billingclient.overlay;

public interface DismissListener {
    /**
     * 此回调触发意味着已经调用了需要对应的dismiss方法，可以执行后续操作
     */
    void onDismiss();
}
