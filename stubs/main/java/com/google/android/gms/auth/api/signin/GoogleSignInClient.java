/* Stand-in for Google Play services, whose served versions need support libraries that are not served: only the members this project calls. */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    GoogleSignInClient() {
    }

    /** The sign-in screen of Play services. */
    public Intent getSignInIntent() {
        return new Intent(ACTION_SIGN_IN).setPackage(GoogleApiAvailability.GOOGLE_PLAY_SERVICES_PACKAGE);
    }

    /**
     * A no-op here, as is revokeAccess; the real ones call Play services.
     */
    public Task<Void> signOut() {
        return Task.forResult(null);
    }

    public Task<Void> revokeAccess() {
        return Task.forResult(null);
    }
}
