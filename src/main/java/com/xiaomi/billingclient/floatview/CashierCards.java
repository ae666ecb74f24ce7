package com.xiaomi.billingclient.floatview;

import java.util.ArrayList;

/**
 * The float view config as ConfigLoadCallback parses it: the float ball and three popup lists.
 */
public class CashierCards {
    public BallConfig ballConfig;
    public ArrayList<CashierCardInfo> startGamePopup;
    public ArrayList<CashierCardInfo> pullSkuPopup;
    public ArrayList<CashierCardInfo> connectDelayPopup;

    public static class BallConfig {
        public String panelUrl;
        /**
         * Fractions of the screen from 0 to 1, or NaN when the config gives none.
         */
        public float x;
        public float y;
    }

    /**
     * One popup, written by JsonParser.parsePopupList and read by FloatViewManager and the popups.
     */
    public static class CashierCardInfo {
        public String id;
        // 1 coupon (web), 2 image, 3 toast
        public int slot;
        public String popupUrl;
        // 1 web panel, 2 web page
        public int jumpType;
        public String jumpUrl;
        public String landImageUrl;
        public String portImageUrl;
        public String toastImageUrl;
        // milliseconds before showing, and on screen (0 = until closed)
        public long delay;
        /**
         * With 0, CouponFloatManager sets no timer and the popup stays until the page closes it.
         */
        public long showDuration;
        // 1 once ever, 2 once a day, 3 once per config load
        public int showRule;
    }
}
