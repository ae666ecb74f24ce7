// Stand-in for Firebase Analytics (com.google.firebase:firebase-analytics; every version tried is refused
// by the registry): an app-instance id kept in the app's preferences and the events logged, in memory.
package com.google.firebase.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;
    private final Context context;
    /** Events logged: name and parameters. */
    public final List<android.util.Pair<String, Bundle>> events = new ArrayList<>();

    private FirebaseAnalytics(Context context) { this.context = context.getApplicationContext(); }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) instance = new FirebaseAnalytics(context);
        return instance;
    }

    public void logEvent(String name, Bundle params) { events.add(new android.util.Pair<>(name, params)); }

    public Task<String> getAppInstanceId() {
        SharedPreferences prefs = context.getSharedPreferences("firebase_analytics_stand_in", Context.MODE_PRIVATE);
        String id = prefs.getString("app_instance_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("app_instance_id", id).apply();
        }
        return Tasks.forResult(id);
    }
}
