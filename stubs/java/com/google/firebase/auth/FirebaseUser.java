// Stand-in for Firebase Authentication (not served by the registry): a signed-in user.
package com.google.firebase.auth;

import android.net.Uri;

public class FirebaseUser {
    private final String uid;
    private final String displayName;
    private final String email;
    private final Uri photoUrl;
    private final boolean emailVerified;

    /**
     * Firebase's own FirebaseUser is abstract; this stub is built directly from fixed values.
     */
    public FirebaseUser(String uid, String displayName, String email, Uri photoUrl, boolean emailVerified) {
        this.uid = uid;
        this.displayName = displayName;
        this.email = email;
        this.photoUrl = photoUrl;
        this.emailVerified = emailVerified;
    }

    public String getUid() { return uid; }

    public String getDisplayName() { return displayName; }

    public String getEmail() { return email; }

    public Uri getPhotoUrl() { return photoUrl; }

    public boolean isEmailVerified() { return emailVerified; }
}
