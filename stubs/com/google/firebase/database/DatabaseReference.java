/*
 * Stand-in for the realtime database client: a path into the in-memory FirebaseDatabase.
 */
package com.google.firebase.database;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.LinkedHashMap;
import java.util.Map;

public class DatabaseReference {

    private static long lastPush;

    private final FirebaseDatabase database;
    private final String path;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    public DatabaseReference child(String name) {
        return new DatabaseReference(database, path + "/" + name);
    }

    /**
     * A new child whose key is made here, unique and ordered by time: the microseconds since the
     * epoch, raised past the last key, in fixed-width hexadecimal.
     */
    public DatabaseReference push() {
        synchronized (DatabaseReference.class) {
            lastPush = Math.max(lastPush + 1, System.currentTimeMillis() * 1000);
            return child(String.format("%016x", lastPush));
        }
    }

    public String getKey() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * Replaces the node: a String is stored as a leaf, any other object as its public fields by
     * name, null ones left out.
     */
    public void setValue(Object value) {
        // Null throws here, unlike Firebase, which deletes the node.
        database.write(path, toNode(value));
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.listen(path, listener);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        database.unlisten(path, listener);
    }

    private static Object toNode(Object value) {
        // Only Strings become leaves; Firebase also stores numbers and booleans as leaves.
        if (value instanceof String) {
            return value;
        }
        Map<String, Object> children = new LinkedHashMap<>();
        for (Field field : value.getClass().getFields()) {
            if (Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            try {
                Object child = field.get(value);
                if (child != null) {
                    children.put(field.getName(), toNode(child));
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return children;
    }
}
