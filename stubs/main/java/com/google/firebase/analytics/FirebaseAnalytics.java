/* Stand-in for Firebase, whose served versions lack classes this project calls: only the members this project calls. */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

/** Logs each call as one line under the tag "FirebaseAnalytics"; nothing is sent. */
public class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics instance;

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        Map<String, String> values = new TreeMap<>();
        for (String key : params.keySet()) {
            // Non-string params show as null, while the real SDK also takes long and double
            // values.
            values.put(key, params.getString(key));
        }
        Log.i(TAG, "logEvent " + name + " " + values);
    }

    public void setUserProperty(String name, String value) {
        Log.i(TAG, "setUserProperty " + name + " " + value);
    }
}
