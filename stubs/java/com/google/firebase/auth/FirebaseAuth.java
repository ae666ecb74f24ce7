// Stand-in for Firebase Authentication (com.google.firebase:firebase-auth is not served by the registry):
// signs a credential in only when a run or a test has set FirebaseAuth.nextUser; otherwise the sign-in fails.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.FirebaseApp;

public class FirebaseAuth {
    /** The user the next signInWithCredential signs in; null makes it fail. */
    public static FirebaseUser nextUser;
    private static final FirebaseAuth DEFAULT = new FirebaseAuth();
    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() { return DEFAULT; }

    /**
     * The app is ignored: every app gets the same instance, unlike Firebase.
     */
    public static FirebaseAuth getInstance(FirebaseApp app) { return DEFAULT; }

    public FirebaseUser getCurrentUser() { return currentUser; }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        FirebaseUser user = nextUser;
        nextUser = null;
        if (user == null) {
            source.setException(new IllegalStateException("Firebase sign-in is not available for " + credential.getProvider()));
        } else {
            currentUser = user;
            source.setResult(new AuthResult(user));
        }
        return source.getTask();
    }
}
