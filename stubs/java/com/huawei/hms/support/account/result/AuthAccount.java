// Stand-in for HUAWEI Account Kit (not served by the registry): a player signed in with a Huawei ID.
package com.huawei.hms.support.account.result;

public class AuthAccount {
    private final String openId;
    private final String accessToken;
    private final String displayName;
    private final String email;

    public AuthAccount(String openId, String accessToken, String displayName, String email) {
        this.openId = openId;
        this.accessToken = accessToken;
        this.displayName = displayName;
        this.email = email;
    }

    public String getOpenId() { return openId; }

    public String getAccessToken() { return accessToken; }

    public String getDisplayName() { return displayName; }

    public String getEmail() { return email; }
}
