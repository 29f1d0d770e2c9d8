/*
 * Stand-in for the realtime database client: the in-memory FirebaseDatabase never cancels a
 * listener, so nothing here makes one.
 */
package com.google.firebase.database;

public class DatabaseError {

    public Exception toException() {
        return new Exception("Database error");
    }
}
