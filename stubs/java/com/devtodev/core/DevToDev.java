// Stand-in for the DevToDev SDK (com.devtodev; not served by the registry): keeps the keys it was
// started with, the current level and the events, purchases and level-ups reported, in memory.
package com.devtodev.core;

import android.content.Context;
import com.devtodev.core.data.metrics.aggregated.events.CustomEventParams;
import java.util.ArrayList;
import java.util.List;

public final class DevToDev {
    public static String appId;
    public static int currentLevel;
    /** Reported calls in order, e.g. "event:name{...}", "levelUp:3", "purchase:sku". */
    public static final List<String> reports = new ArrayList<>();

    private DevToDev() {}

    /**
     * Context and secret are ignored here; only appId is kept.
     */
    public static void init(Context context, String appId, String secret) { DevToDev.appId = appId; }

    public static void customEvent(String name, CustomEventParams params) { reports.add("event:" + name + params); }

    public static void setCurrentLevel(int level) { currentLevel = level; }

    public static void levelUp(int level) { reports.add("levelUp:" + level); }

    public static void inAppPurchase(String purchaseId, String purchaseType, int amount, int price, String currency) {
        reports.add("purchase:" + purchaseId + "," + purchaseType + "," + amount + "," + price + "," + currency);
    }
}
