// Stand-in for the MyTracker SDK (com.my.tracker; not served by the registry): keeps the tracker key,
// an install id in the app's preferences, and the events tracked, in memory.
package com.my.tracker;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class MyTracker {
    public static final class TrackerConfig {
        private String id = "";
        public String getId() { return id; }
    }

    private static final TrackerConfig config = new TrackerConfig();
    /** Events tracked since start, each as its name and parameters. */
    public static final List<Map.Entry<String, Map<String, String>>> events = new ArrayList<>();

    private MyTracker() {}

    public static TrackerConfig getTrackerConfig() { return config; }

    public static void initTracker(String sdkKey, Application application) { config.id = sdkKey; }

    public static synchronized String getInstanceId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("mytracker_stand_in", Context.MODE_PRIVATE);
        String id = prefs.getString("instance_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("instance_id", id).apply();
        }
        return id;
    }

    /**
     * Only records the event in memory; the SDK sends events on to its servers.
     */
    public static void trackEvent(String name, Map<String, String> params) {
        events.add(new java.util.AbstractMap.SimpleEntry<>(name, new HashMap<>(params)));
    }
}
