// Stand-in for the VK ID SDK (not served by the registry): the token of a signed-in VK user.
package com.vk.id;

public class AccessToken {
    private final String token;
    private final long userID;
    private final VKIDUser userData;

    public AccessToken(String token, long userID, VKIDUser userData) {
        this.token = token;
        this.userID = userID;
        this.userData = userData;
    }

    public String getToken() { return token; }

    public long getUserID() { return userID; }

    public VKIDUser getUserData() { return userData; }
}
