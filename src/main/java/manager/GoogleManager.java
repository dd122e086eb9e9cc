/*
 * Handles Google sign-in. getInstance builds one GoogleSignInClient from the application,
 * requesting an ID token for the default_web_client_id resource and the email. signIn launches the
 * sign-in activity with request code 13579. The host activity must forward onActivityResult here
 * so the result is read and passed to the GoogleSignInListener. release drops the listener and
 * activity reference but keeps the client, so signIn can run again after it.
 */
package manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.lang.ref.WeakReference;

import sdk.core.ApplicationHolder;
import util.Logger;
import util.ResourceUtil;

public class GoogleManager {
    private WeakReference<Activity> activityRef;
    private GoogleSignInClient signInClient;
    private static volatile GoogleManager instance;
    /**
     * At most one listener; results that arrive while it is null are dropped.
     */
    private GoogleSignInListener listener;

    public static GoogleManager getInstance() {
        if (instance == null) {
            synchronized (GoogleManager.class) {
                if (instance == null) {
                    instance = new GoogleManager();
                    instance.createClient(ApplicationHolder.getInstance().getApplication());
                }
            }
        }
        return instance;
    }

    private void setActivity(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    public void signOut() {
        // The completion is only logged; success and failure of sign-out are neither told apart
        // nor reported.
        signInClient.signOut()
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        Log.d("GoogleManager", "google login out");
                    }
                });
    }

    public void release() {
        if (activityRef != null) {
            activityRef.clear();
            activityRef = null;
        }
        listener = null;
    }


    public void setSignInListener(GoogleSignInListener loginListener) {
        this.listener = loginListener;
    }

    private void createClient(Context context) {
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(ResourceUtil.getString("default_web_client_id"))
                .requestEmail()
                .build();
        signInClient = GoogleSignIn.getClient(context, gso);
    }

    public void signIn(Activity activity) {
        setActivity(activity);
        if (listener != null) {
            listener.onStart();
        }
        Intent signInIntent = signInClient.getSignInIntent();
        // The fixed code 13579 is what onActivityResult checks, so both places must use the same
        // value.
        activity.startActivityForResult(signInIntent, 13579);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        setActivity(activity);
        // Results for any other request code are ignored here.
        if (requestCode == 13579) {
            // The Task returned from this call is always completed, no need to attach
            // a listener.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);

            try {
                // getResult throws ApiException when sign-in failed, so the try block splits
                // success from failure.
                GoogleSignInAccount account = task.getResult(ApiException.class);
                if (listener != null) {
                    listener.onSuccess(account);
                }
            } catch (ApiException e) {
                // The ApiException status code indicates the detailed failure reason.
                Logger.error("Google sign in failed---->" + e);

                if (listener != null) {

                    // CommonStatusCodes turns the status code into a string; a string ending in
                    // 12501 is swapped for the caveman_cancel_handler string before reaching the
                    // listener.
                    String message = CommonStatusCodes.getStatusCodeString(e.getStatusCode());
                     if (message.endsWith("12501")) {
                         message = ResourceUtil.getString("caveman_cancel_handler");
                     }

                    listener.onError(e, message);
                }
            }
        }
    }

    /**
     * Empty defaults let callers override only the callbacks they use; onError gets both the
     * exception and a display message.
     */
    public static abstract class GoogleSignInListener {
        public void onStart() {

        }

        public void onSuccess(GoogleSignInAccount account) {

        }

        public void onError(ApiException error, String msg) {

        }
    }


}
