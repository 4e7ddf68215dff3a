/* Stand-in for Firebase, whose served versions lack classes this project calls: only the members this project calls. */
package com.google.firebase.iid;

import java.util.UUID;

/** The token is made once, at random, and kept for the process. */
public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private String token;

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /**
     * The real getToken can give null until a token is fetched.
     */
    public synchronized String getToken() {
        if (token == null) {
            token = UUID.randomUUID().toString();
        }
        return token;
    }
}
