/*
 * Stand-in for the realtime database client and its server: one in-memory tree per process, whose
 * nodes are Maps of children and String leaves, and the listeners registered on its paths.
 */
package com.google.firebase.database;

import java.util.AbstractMap.SimpleEntry;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FirebaseDatabase {

    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    private final Map<String, Object> root = new LinkedHashMap<>();
    private final List<Map.Entry<String, ValueEventListener>> listeners = new ArrayList<>();

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, path);
    }

    Object read(String path) {
        Object node = root;
        for (String name : path.split("/")) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<?, ?>) node).get(name);
        }
        return node;
    }

    /**
     * Puts the value at the path, making Maps of the nodes above it where they are absent or leaves,
     * then tells every listener at, under or above the path.
     */
    @SuppressWarnings("unchecked")
    void write(String path, Object value) {
        Map<String, Object> node = root;
        String[] names = path.split("/");
        for (int i = 0; i < names.length - 1; i++) {
            Object child = node.get(names[i]);
            if (!(child instanceof Map)) {
                child = new LinkedHashMap<String, Object>();
                node.put(names[i], child);
            }
            node = (Map<String, Object>) child;
        }
        node.put(names[names.length - 1], value);
        for (Map.Entry<String, ValueEventListener> listener : new ArrayList<>(listeners)) {
            String other = listener.getKey();
            if (other.equals(path) || other.startsWith(path + "/") || path.startsWith(other + "/")) {
                listener.getValue().onDataChange(new DataSnapshot(read(other)));
            }
        }
    }

    void listen(String path, ValueEventListener listener) {
        listeners.add(new SimpleEntry<>(path, listener));
        // This calls back before returning, unlike Firebase, which reports later on the main
        // thread; stored() in the test depends on this.
        listener.onDataChange(new DataSnapshot(read(path)));
    }

    void unlisten(String path, ValueEventListener listener) {
        listeners.removeIf(entry -> entry.getKey().equals(path) && entry.getValue() == listener);
    }
}
