// Stand-in for Firebase Authentication (not served by the registry): a provider's token.
package com.google.firebase.auth;

public class AuthCredential {
    private final String provider;
    private final String token;

    AuthCredential(String provider, String token) {
        this.provider = provider;
        this.token = token;
    }

    public String getProvider() { return provider; }

    public String getToken() { return token; }
}
