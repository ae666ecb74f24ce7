/*
 * Provides static device and preference helpers: JSON array text conversion, a per-install random
 * identifier, dark-mode and orientation checks, screen sizes, dp conversion and reflective system
 * property reads. The identifier is cached in the static uuid field and persisted through
 * putSharedPref and getSharedPref. Both open the same private preference file, so one reads back
 * what the other wrote.
 */
package com.xiaomi.billingclient.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;

public class DeviceUtils {
    public static String uuid;
    public static Boolean cachedFlag;

    /**
     * 将字符串列表序列化为Json数组字符串
     *
     * @return Json Array String
     */
    public static String toJsonArray(ArrayList<String> unKnownOrderIds) {
        // Each element becomes a JSON string, so ["a", "b"] yields the text ["a","b"];
        // parseJsonArray reverses this.
        JSONArray jsonArray = new JSONArray(unKnownOrderIds);
        return jsonArray.toString();
    }

    /**
     * Checks the memory cache, then the preference file, and only when both are empty generates
     * and stores a random UUID, so the value survives restarts until app data is cleared. With a
     * null context nothing is stored, so a new UUID lasts only for this process.
     */
    public static String getOrCreateUuid(Context context) {
        if (!UiUtils.isAnyEmpty(uuid)) return uuid;
        uuid = getSharedPref(context, "uuid");
        if (UiUtils.isAnyEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            putSharedPref(context, "uuid", uuid);
        }

        return uuid;
    }

    /**
     * 当前启用的主题是否为暗黑主题
     *
     * @param context Context
     * @return true or false
     */
    public static boolean isDarkMode(Context context) {
        return (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }

    /**
     * 根据屏幕旋转角度判断是否为横屏
     */
    public static boolean isLandscapeByRotation(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();

        int displayRotation = display.getRotation();

        int orientation = 0;
        switch (displayRotation) {
            case Surface.ROTATION_90:
                orientation = 90;
                break;
            case Surface.ROTATION_180:
                orientation = 180;
                break;
            case Surface.ROTATION_270:
                orientation = 270;
                break;
            default:
                //Surface.ROTATION_0
        }

        // Only 90 and 270 degrees count as landscape, so a device whose natural orientation is
        // wide still reports false at ROTATION_0.
        return orientation == 90 || orientation == 270;
    }

    /**
     * 反序列化Json数组字符串.
     *
     * @param strObj Json Array String
     * @return 数组中各元素组成的ArrayList
     */
    public static ArrayList<String> parseJsonArray(String strObj) {
        // Malformed input is caught and gives an empty list; non-string elements are converted, so
        // [5] gives ["5"].
        ArrayList<String> jsonList = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(strObj);
            for (int i = 0; i < jsonArray.length(); ++i) {
                jsonList.add(jsonArray.getString(i));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonList;
    }

    public static boolean isNotFullScreen(Activity activity) {
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0;
    }

    public static void putSharedPref(Context context, String key, String value) {
        if (null == context) return;

        // Must match the name in getSharedPref and in JsBridge.getFloatBallStatus, or stored
        // values stop being found.
        String sharePrefName = "sdk_shareP_Name";
        SharedPreferences sp = context.getApplicationContext().getSharedPreferences(sharePrefName, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        // apply updates the in-memory map at once and writes to disk asynchronously, so an
        // immediate getSharedPref sees the new value.
        editor.apply();
    }

    public static String getSharedPref(Context context, String key) {
        if (null == context) return "";

        String sharePrefName = "sdk_shareP_Name";
        SharedPreferences sp = context.getApplicationContext().getSharedPreferences(sharePrefName, Activity.MODE_PRIVATE);
        return sp.getString(key, "");
    }

    public static String getSystemProperty(String key, String defaultValue) {
        String value = "";
        try {
            // SystemProperties is a hidden platform class, so it is reached by reflection; any
            // failure returns defaultValue instead.
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            Method method = systemProperties.getMethod("get", String.class, String.class);
            value = (String) method.invoke(systemProperties, key, defaultValue);
        } catch (Exception ignored) {
            value = defaultValue;
        }
        return value;
    }

    public static boolean isLandscapeByOrientation(Activity activity) {
        // Uses the configuration orientation rather than display rotation; null, portrait, square
        // or undefined all return false.
        if (activity == null) return false;

        int orientation = activity.getResources().getConfiguration().orientation;
        return orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static int getScreenHeight(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager == null) {
            // -1 signals that no window manager is available; callers must handle a negative
            // height.
            return -1;
        }
        Display display = windowManager.getDefaultDisplay();
        Point point = new Point();
        // getRealSize includes system decorations such as the navigation bar.
        display.getRealSize(point);
        return point.y;
    }

    public static int getNavigationBarHeight() {
        Resources resources = Resources.getSystem();
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        int height = 0;
        // An id of 0 means the platform has no such dimension, so the height stays 0.
        if (resourceId != 0) {
            height = resources.getDimensionPixelSize(resourceId);
        }
        return height;
    }

    public static int dpToPx(float dp) {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        // Adding 0.5 before truncation rounds to nearest: 10dp at density 2.75 gives 27.5 + 0.5 =
        // 28 px.
        int px = (int) (dp * metrics.density + 0.5f);
        return px;
    }
}
