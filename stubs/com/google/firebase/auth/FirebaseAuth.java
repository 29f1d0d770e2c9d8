/*
 * Stand-in for the sign-in service: no user is ever signed in here, so signing out changes nothing.
 */
package com.google.firebase.auth;

public class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public void signOut() {
    }
}
