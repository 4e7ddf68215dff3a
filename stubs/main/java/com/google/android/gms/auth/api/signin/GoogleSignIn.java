/* Stand-in for Google Play services, whose served versions need support libraries that are not served: only the members this project calls. */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class GoogleSignIn {
    /** Status of a sign-in that gave no account. */
    public static final int SIGN_IN_FAILED = 12500;

    /**
     * Ignores both arguments; the real method returns a client configured by the options.
     */
    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    /** The sign-in screen's result carries the account as the extras "id", "name" and "idToken". */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null || !data.hasExtra("id")) {
            return Task.forException(new ApiException(SIGN_IN_FAILED));
        }
        return Task.forResult(new GoogleSignInAccount(data.getStringExtra("id"), data.getStringExtra("name"),
                data.getStringExtra("idToken")));
    }
}
