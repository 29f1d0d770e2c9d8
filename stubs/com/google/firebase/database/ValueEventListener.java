/*
 * Stand-in for the realtime database client: told of a node's value at once and after each change.
 */
package com.google.firebase.database;

public interface ValueEventListener {

    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
