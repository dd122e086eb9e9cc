package com.google.android.gms.auth.api.signin;

// Stand-in for Google Sign-In's GoogleSignIn: makes the client and reads the account screen's
// result (whoever plays that screen puts the id token and email in the result extras).

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public final class GoogleSignIn {

    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.SIGN_IN";
    /** Sign-in intent extras: the requested server client id and whether email was asked for. */
    public static final String EXTRA_CLIENT_ID = "client_id";
    public static final String EXTRA_REQUEST_EMAIL = "request_email";
    /** Result extras of the account screen. */
    public static final String EXTRA_ID_TOKEN = "id_token";
    public static final String EXTRA_EMAIL = "email";
    public static final int SIGN_IN_CANCELLED = 12501;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String idToken = data == null ? null : data.getStringExtra(EXTRA_ID_TOKEN);
        // A missing id token means cancelled here; the real call succeeds then if none was
        // requested.
        if (idToken == null) {
            return Task.failed(new ApiException(SIGN_IN_CANCELLED));
        }
        return Task.completed(new GoogleSignInAccount(idToken, data.getStringExtra(EXTRA_EMAIL)));
    }
}
