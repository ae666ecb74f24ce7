// Stand-in for the VK ID SDK (com.vk.id:vkid is not served by the registry): authorize() signs in only
// with what a run or a test put in VKID.nextResult (an AccessToken or a VKIDAuthFail); with nothing set it fails.
package com.vk.id;

import android.content.Context;
import androidx.lifecycle.LifecycleOwner;

public class VKID {
    /** What the next authorize() reports: an AccessToken, a VKIDAuthFail, or null (fails). */
    public static Object nextResult;
    private static boolean logsEnabled;
    private final Context context;

    public interface AuthCallback {
        void onSuccess(AccessToken accessToken);

        void onFail(VKIDAuthFail fail);
    }

    public VKID(Context context) { this.context = context; }

    public static void setLogsEnabled(boolean enabled) { logsEnabled = enabled; }

    /**
     * Reports at once, with no sign-in screen, unlike the SDK, which opens its sign-in flow first.
     */
    public void authorize(LifecycleOwner owner, AuthCallback callback) {
        Object result = nextResult;
        nextResult = null;
        if (result instanceof AccessToken) {
            callback.onSuccess((AccessToken) result);
        } else if (result instanceof VKIDAuthFail) {
            callback.onFail((VKIDAuthFail) result);
        } else {
            callback.onFail(new VKIDAuthFail.Failed("VK ID sign-in is not available"));
        }
    }
}
