package com.google.android.gms.auth.api.signin;

// Stand-in for Google Sign-In's GoogleSignInClient: builds the intent for the provider's account
// screen and signs out at once.

import android.content.Intent;

import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {

    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    public Intent getSignInIntent() {
        Intent intent = new Intent(GoogleSignIn.ACTION_SIGN_IN);
        intent.putExtra(GoogleSignIn.EXTRA_CLIENT_ID, options.serverClientId);
        intent.putExtra(GoogleSignIn.EXTRA_REQUEST_EMAIL, options.email);
        return intent;
    }

    /**
     * Nothing is cleared here, unlike the real signOut.
     */
    public Task<Void> signOut() {
        return Task.completed(null);
    }
}
