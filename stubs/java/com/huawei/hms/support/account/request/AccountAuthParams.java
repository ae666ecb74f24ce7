// Stand-in for HUAWEI Account Kit (not served by the registry): what a Huawei ID sign-in asks for.
package com.huawei.hms.support.account.request;

public class AccountAuthParams {
    /** The player's id and profile only. */
    public static final AccountAuthParams DEFAULT_AUTH_REQUEST_PARAM = new AccountAuthParams(false, false);
    public final boolean email;
    public final boolean accessToken;

    AccountAuthParams(boolean email, boolean accessToken) {
        this.email = email;
        this.accessToken = accessToken;
    }
}
