/*
 * One shared instance, made on the first getInstance with the context unused, that logs each
 * event's name and key-sorted parameters and records nothing else.
 */
package com.google.firebase.analytics;

// Stand-in for Firebase Analytics: one instance that writes each event and its parameters to the
// log (tag "FA") instead of sending it.

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FirebaseAnalytics {

    public static final class Event {
        public static final String LOGIN = "login";
        public static final String SIGN_UP = "sign_up";
        public static final String PURCHASE = "purchase";
    }

    public static final class Param {
        public static final String VALUE = "value";
        public static final String CURRENCY = "currency";
        public static final String TRANSACTION_ID = "transaction_id";
    }

    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    /** Logs "Logging event: name=NAME, params=k1=v1, k2=v2" with the keys sorted. */
    @SuppressWarnings("deprecation")
    public void logEvent(String name, Bundle params) {
        List<String> keys = new ArrayList<String>();
        if (params != null) {
            keys.addAll(params.keySet());
        }
        Collections.sort(keys);
        StringBuilder text = new StringBuilder();
        for (String key : keys) {
            if (text.length() > 0) {
                text.append(", ");
            }
            text.append(key).append('=').append(params.get(key));
        }
        Log.i("FA", "Logging event: name=" + name + ", params=" + text);
    }
}
