// Stand-in for HUAWEI Account Kit (not served by the registry): opens the Huawei ID sign-in page.
package com.huawei.hms.support.account.service;

import android.app.Activity;
import android.content.Intent;
import com.huawei.hms.support.account.AccountAuthManager;
import com.huawei.hms.support.account.request.AccountAuthParams;

public class AccountAuthService {
    private final Activity activity;
    private final AccountAuthParams params;

    public AccountAuthService(Activity activity, AccountAuthParams params) {
        this.activity = activity;
        this.params = params;
    }

    /** The sign-in page to start for a result; AccountAuthManager.parseAuthResultFromIntent reads its answer. */
    public Intent getSignInIntent() {
        AccountAuthManager.opened = params;
        return new Intent("com.huawei.hms.account.SIGN_IN").setPackage(activity.getPackageName());
    }
}
