// Stand-in for Play Games services (not served by the registry): keeps the view the games pop-ups attach to.
package com.google.android.gms.games;

import android.app.Activity;
import android.view.View;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public class GamesClient {
    private final Activity activity;
    private final GoogleSignInAccount account;
    private View viewForPopups;

    GamesClient(Activity activity, GoogleSignInAccount account) {
        this.activity = activity;
        this.account = account;
    }

    /**
     * The view is only kept; no pop-up ever appears.
     */
    public void setViewForPopups(View view) { viewForPopups = view; }

    public View getViewForPopups() { return viewForPopups; }
}
