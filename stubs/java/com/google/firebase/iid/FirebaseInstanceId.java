// Stand-in for Firebase Instance ID (FirebaseInstanceId), for running the app here: the token is
// the system property stub.firebase.token when set, else "stub-token-" and a random UUID, made
// once per process.
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {

    private static FirebaseInstanceId instance = null;

    private final String token;

    private FirebaseInstanceId(String token) {
        this.token = token;
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            String token = System.getProperty("stub.firebase.token");
            if (token == null || token.length() == 0) {
                token = "stub-token-" + UUID.randomUUID();
            }
            instance = new FirebaseInstanceId(token);
        }
        return instance;
    }

    public String getToken() {
        return token;
    }
}
