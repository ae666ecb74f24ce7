// Stand-in for HUAWEI Account Kit (not served by the registry): builds the params of a Huawei ID sign-in.
package com.huawei.hms.support.account.request;

public class AccountAuthParamsHelper {
    private boolean email;
    private boolean accessToken;

    public AccountAuthParamsHelper(AccountAuthParams params) {
        email = params.email;
        accessToken = params.accessToken;
    }

    public AccountAuthParamsHelper setEmail() {
        email = true;
        return this;
    }

    public AccountAuthParamsHelper setAccessToken() {
        accessToken = true;
        return this;
    }

    public AccountAuthParams createParams() { return new AccountAuthParams(email, accessToken); }
}
