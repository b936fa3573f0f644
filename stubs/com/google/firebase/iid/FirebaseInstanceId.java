/*
 * Stand-in for com.google.firebase.iid.FirebaseInstanceId (Firebase Instance ID), whose served
 * versions need AndroidX and newer Play services. A push service is not rebuilt here: the token
 * is made once for this app instance (this process) and stays the same while it runs.
 */
package com.google.firebase.iid;

import java.security.SecureRandom;

public class FirebaseInstanceId {
    private static FirebaseInstanceId instance;

    private String token;

    private FirebaseInstanceId() {
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    public synchronized String getToken() {
        // This getToken never returns null. The library's returns null until a token has been
        // fetched.
        if (token == null) {
            final byte[] bytes = new byte[32];
            new SecureRandom().nextBytes(bytes);
            final StringBuilder builder = new StringBuilder();
            for (byte b : bytes) {
                builder.append(String.format("%02x", b & 0xff));
            }
            token = builder.toString();
        }
        return token;
    }
}
