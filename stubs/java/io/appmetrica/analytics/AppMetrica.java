// Stand-in for the AppMetrica analytics SDK (io.appmetrica.analytics; the registry refuses the versions
// tried): activation with an API key, and the events reported after it, kept in memory.
package io.appmetrica.analytics;

import android.content.Context;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class AppMetrica {
    private static String apiKey;
    /** Events reported while activated: name and attributes. */
    public static final List<Map.Entry<String, Map<String, Object>>> events = new ArrayList<>();

    private AppMetrica() {}

    public static void activate(Context context, AppMetricaConfig config) {
        if (config.apiKey == null || config.apiKey.trim().isEmpty()) throw new ValidationException("Invalid ApiKey: " + config.apiKey);
        apiKey = config.apiKey;
    }

    public static void reportEvent(String name, Map<String, Object> attributes) {
        if (name == null || name.isEmpty()) throw new ValidationException("Event name is empty");
        if (apiKey == null) return;
        events.add(new java.util.AbstractMap.SimpleEntry<>(name, new HashMap<>(attributes)));
    }
}
