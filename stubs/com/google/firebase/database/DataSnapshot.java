/*
 * Stand-in for the realtime database client: the value of a node of the in-memory FirebaseDatabase.
 */
package com.google.firebase.database;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Map;

public class DataSnapshot {

    private final Object node;

    DataSnapshot(Object node) {
        this.node = node;
    }

    /**
     * Null where the node is absent; else the String leaf, or an object made with its no-argument
     * constructor, its public fields set from the children of the same name.
     */
    public <T> T getValue(Class<T> type) {
        if (node == null || node instanceof String) {
            return type.cast(node);
        }
        try {
            T value = type.getConstructor().newInstance();
            Map<?, ?> children = (Map<?, ?>) node;
            // Only public fields are filled, unlike Firebase, which also uses setters.
            for (Field field : type.getFields()) {
                if (!Modifier.isStatic(field.getModifiers()) && children.containsKey(field.getName())) {
                    field.set(value, children.get(field.getName()));
                }
            }
            return value;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
