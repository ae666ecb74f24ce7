// Stand-in for Firebase Authentication (not served by the registry): GitHub credentials.
package com.google.firebase.auth;

public class GithubAuthProvider {
    public static AuthCredential getCredential(String token) {
        return new AuthCredential("github.com", token);
    }
}
