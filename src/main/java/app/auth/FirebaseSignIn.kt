/*
 * Wraps Firebase credential sign-in in an Observable that emits one LoginResult built from the
 * signed-in user, or an error.
 */
package app.auth

import android.app.Activity
import com.google.firebase.auth.AuthCredential
import com.google.firebase.auth.FirebaseAuth
import exception.LoginException
import io.reactivex.Observable
import login.LoginPlatform
import login.LoginResult

// Signs in with the credential and emits the resulting LoginResult
inline fun FirebaseAuth.signInObservable(
    credential: AuthCredential,
    activity: Activity?,
    platformType: LoginPlatform
) : Observable<LoginResult> =
    Observable.create { subscriber ->
        signInWithCredential(credential).addOnCompleteListener(activity as Activity) { task ->
            if (task.isSuccessful) {
                // If currentUser is null even after a successful task, the subscriber gets a
                // LoginException instead of a result.
                this.currentUser?.let { user ->
                    with(LoginResult()) {
                        // Missing name, email and photo URL fall back to empty strings, while uid
                        // and the email-verified flag are copied as they are.
                        name = user.displayName ?: ""
                        email = user.email ?: ""
                        profilePicture = user.photoUrl?.toString() ?: ""
                        id = user.uid
                        emailVerified = user.isEmailVerified
                        result = true
                        platform = platformType

                        // this is the LoginResult being filled, so it is emitted only after every
                        // field above is set.
                        subscriber.onNext(this)
                    }
                } ?: subscriber.onError(LoginException("Failed to get results."))

            } else {
                // Forward the sign-in failure to the subscriber
                subscriber.onError(task.exception!!)
            }
        }
    }
