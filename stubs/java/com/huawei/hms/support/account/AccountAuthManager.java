// Stand-in for HUAWEI Account Kit's Huawei ID sign-in (com.huawei.hms:hwid is not served by the registry):
// the sign-in page signs a player in only when a run or a test has set AccountAuthManager.nextAccount.
package com.huawei.hms.support.account;

import android.app.Activity;
import android.content.Intent;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.support.account.request.AccountAuthParams;
import com.huawei.hms.support.account.result.AuthAccount;
import com.huawei.hms.support.account.service.AccountAuthService;

public final class AccountAuthManager {
    /** The account the next sign-in page signs in; null: the player cancels it. */
    public static AuthAccount nextAccount;
    /** What the sign-in page last opened asks for (set by AccountAuthService.getSignInIntent). */
    public static AccountAuthParams opened;

    private AccountAuthManager() {}

    public static AccountAuthService getService(Activity activity, AccountAuthParams params) {
        return new AccountAuthService(activity, params);
    }

    /** What the sign-in page answered: the account, with only the parts its params asked for. */
    public static Task<AuthAccount> parseAuthResultFromIntent(Intent data) {
        AuthAccount account = nextAccount;
        AccountAuthParams params = opened;
        nextAccount = null;
        opened = null;
        // The intent's contents are never read; any non-null intent will do.
        if (account == null || params == null || data == null) {
            return new Task<>(null, new IllegalStateException("Huawei ID sign-in was cancelled"));
        }
        return new Task<>(new AuthAccount(account.getOpenId(), params.accessToken ? account.getAccessToken() : null,
                account.getDisplayName(), params.email ? account.getEmail() : null), null);
    }
}
