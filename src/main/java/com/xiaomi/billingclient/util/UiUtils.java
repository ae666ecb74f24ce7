/*
 * Gathers static UI and intent helpers: empty and null checks, status-bar styling, intent
 * resolution, an Activity usability test and launch-intent building. applyLightStatusBar first
 * tries setMiuiDarkMode, which sets a vendor window flag through reflection. Only when that
 * returns false does it fall back to the standard light-status-bar flags. buildLaunchIntent reads
 * the target package from the ClientConfig singleton and fills action, extra and package according
 * to which of two known packages it names.
 */
package com.xiaomi.billingclient.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.xiaomi.billingclient.impl.ClientConfig;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

public class UiUtils {

    public static final String TAG = "a";

    /**
     * Returns true at the first null or "" argument and false when there are none; whitespace-only
     * strings count as non-empty.
     */
    public static boolean isAnyEmpty(String... strings) {
        for (String str : strings) {
            if (TextUtils.isEmpty(str)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 状态栏黑字
     *
     * @param activity activity
     * @return MIUI方式设置成功返回1，否则使用系统标志设置并返回3
     */
    public static int applyLightStatusBar(Activity activity) {
        // Return 1 means the reflective path succeeded, which already set the light-status flags
        // itself; 3 means only the standard flags were applied.
        boolean result = true;
        if (!setMiuiDarkMode(activity, true)) {
            activity.getWindow().getDecorView()
                    .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            result = false;
        }

        return result ? 1 : 3;
    }

    /**
     * 透明状态栏
     *
     * @param activity Activity
     */
    public static void setTransparentStatusBar(Activity activity) {
        Window window = activity.getWindow();
        // Translucent status must be cleared and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set for
        // setStatusBarColor to take effect; the layout flags let content draw under the
        // transparent bar.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    /**
     * Reference counterpart of isAnyEmpty: true at the first null, false for no arguments.
     */
    public static boolean isAnyNull(Object... objects) {
        for (Object object : objects) {
            if (object == null) {
                return true;
            }
        }
        return false;
    }

    public static boolean canResolveIntent(Context context, final Intent intent) {
        if (context != null) {
            PackageManager packageManager = context.getPackageManager();
            // MATCH_DEFAULT_ONLY keeps only activities accepting CATEGORY_DEFAULT, the ones an
            // implicit startActivity can reach; a null list counts as no match.
            int flag = PackageManager.MATCH_DEFAULT_ONLY;
            List<ResolveInfo> resolveInfoList = packageManager.queryIntentActivities(intent, flag);
            if (resolveInfoList == null) {
                return false;
            }
            return resolveInfoList.size() > 0;
        }
        return false;
    }

    /**
     * 设置Miui Dark Mode.
     *
     * @param activity Activity
     * @param dark     是否使用黑色字体
     * @return true为成功 false为失败
     */
    public static boolean setMiuiDarkMode(Activity activity, boolean dark) {
        // Succeeds only when the window exists and the vendor LayoutParams class, its flag field
        // and the window's setExtraFlags(int, int) method are all found by reflection. Any failure
        // there returns false before system UI flags are touched, which lets applyLightStatusBar
        // fall back.
        boolean result = false;
        Class<? extends Window> clazz = null;
        Window window = activity.getWindow();
        if (window != null) {
            clazz = window.getClass();

            try {
                Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
                int darkModeFlag = field.getInt(layoutParams);
                Method method = clazz.getMethod("setExtraFlags", int.class, int.class);
                if (dark) {
                    method.invoke(window, darkModeFlag, darkModeFlag);
                } else {
                    method.invoke(window, 0, darkModeFlag);
                }
            } catch (Exception ignored) {
                return false;
            }

            // Failures while setting the standard flags are ignored, so success is reported once
            // the vendor flag was applied.
            try {
                if (dark) {
                    activity.getWindow().getDecorView()
                            .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                } else {
                    // setSystemUiVisibility replaces the whole value, so this also drops the
                    // layout-fullscreen flag set by the dark branch.
                    activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                }
            } catch (Exception ignored) {
            }

            result = true;
        }

        return result;
    }

    /**
     * Activity无法继续使用的判定.
     *
     * @param activity Activity
     * @return true or false.
     */
    public static boolean isActivityUnusable(Activity activity) {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }

    public static Intent buildLaunchIntent(String action, String discoverAction) {
        // The target comes from the process-wide ClientConfig; when empty it falls back to the
        // first known package, so that branch is taken.
        ClientConfig clientConfig = ClientConfig.ConfigHolder.instance;
        String target = clientConfig.targetPackage;

        Intent intent = null;

        if (UiUtils.isAnyEmpty(target)) {
            target = "com.xiaomi.mipicks";
        }

        // A target other than the two known packages returns an Intent with no action, extra or
        // package set.
        intent = new Intent();
        if (target.equals("com.xiaomi.mipicks")) {
            Log.d(TAG, "start getApps");
            intent.setAction(action);
            intent.putExtra("flag", "getApps");
            intent.setPackage("com.xiaomi.mipicks");
        } else if (target.equals("com.xiaomi.discover")) {
            Log.d(TAG, "start discover");
            intent.setAction(discoverAction);
            intent.putExtra("flag", "discover");
            intent.setPackage("com.xiaomi.discover");
        }

        return intent;
    }

}
