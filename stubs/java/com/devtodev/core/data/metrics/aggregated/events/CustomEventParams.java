// Stand-in for DevToDev's CustomEventParams (com.devtodev; not served by the registry): the named
// parameters of one custom event.
package com.devtodev.core.data.metrics.aggregated.events;

import java.util.LinkedHashMap;
import java.util.Map;

public class CustomEventParams {
    public final Map<String, Object> values = new LinkedHashMap<>();

    public void putString(String name, String value) { values.put(name, value); }
    public void putInteger(String name, int value) { values.put(name, value); }
    public void putLong(String name, long value) { values.put(name, value); }
    public void putDouble(String name, double value) { values.put(name, value); }
    public void putFloat(String name, float value) { values.put(name, value); }

    @Override public String toString() { return values.toString(); }
}
