// Stands in for com.google.firebase.firestore.FirebaseFirestore (firebase-firestore, not served by any registry): a
// small in-memory document store (paths like users/<uid>/connections/<id>) whose snapshot listeners get a first
// snapshot and then one on every change, on the main thread.
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class FirebaseFirestore {

    private static FirebaseFirestore instance;

    private final Map<String, Map<String, Object>> documents = new TreeMap<>();
    private final List<Registration> registrations = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized FirebaseFirestore getInstance() {
        // Needs no initialized FirebaseApp here, whereas Firestore's getInstance throws when the
        // default app is missing.
        if (instance == null) {
            instance = new FirebaseFirestore();
        }
        return instance;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(this, collectionPath);
    }

    synchronized DocumentSnapshot read(String path) {
        return new DocumentSnapshot(idOf(path), documents.get(path));
    }

    // The documents directly in the collection, with the given change, or with all of them as ADDED when change is null.
    synchronized QuerySnapshot query(String collectionPath, DocumentChange change) {
        List<DocumentSnapshot> docs = new ArrayList<>();
        List<DocumentChange> changes = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> entry : documents.entrySet()) {
            if (parentOf(entry.getKey()).equals(collectionPath)) {
                DocumentSnapshot doc = new DocumentSnapshot(idOf(entry.getKey()), entry.getValue());
                docs.add(doc);
                if (change == null) {
                    changes.add(new DocumentChange(DocumentChange.Type.ADDED, doc));
                }
            }
        }
        if (change != null) {
            changes.add(change);
        }
        return new QuerySnapshot(docs, changes);
    }

    // Stores (or with null deletes) a document and tells the listeners of it and of its collection; a write that
    // changes nothing raises no snapshot.
    synchronized void write(String path, Map<String, Object> data) {
        Map<String, Object> old = data == null ? documents.remove(path) : documents.put(path, data);
        if (Objects.equals(old, data)) {
            return;
        }
        String parent = parentOf(path);
        for (Registration registration : registrations) {
            if (!registration.collection && registration.path.equals(path)) {
                registration.post(new DocumentSnapshot(idOf(path), data));
            } else if (registration.collection && registration.path.equals(parent)) {
                DocumentChange.Type type = old == null ? DocumentChange.Type.ADDED
                        : data == null ? DocumentChange.Type.REMOVED : DocumentChange.Type.MODIFIED;
                DocumentSnapshot doc = new DocumentSnapshot(idOf(path), data == null ? old : data);
                registration.post(query(parent, new DocumentChange(type, doc)));
            }
        }
    }

    @SuppressWarnings("unchecked")
    synchronized ListenerRegistration listen(String path, boolean collection, EventListener<?> listener) {
        Registration registration = new Registration(path, collection, (EventListener<Object>) listener);
        registrations.add(registration);
        registration.post(collection ? query(path, null) : read(path));
        return registration;
    }

    // A value as the store keeps it: whole numbers as Long, lists, maps, and an object as the map of its public fields.
    static Object encode(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean
                || value instanceof Long || value instanceof Double) {
            return value;
        }
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Float) {
            return ((Float) value).doubleValue();
        }
        if (value instanceof Collection) {
            List<Object> list = new ArrayList<>();
            for (Object item : (Collection<?>) value) {
                list.add(encode(item));
            }
            return list;
        }
        Map<String, Object> map = new HashMap<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                // Any key type becomes a string here, whereas Firestore rejects maps with
                // non-string keys.
                map.put(String.valueOf(entry.getKey()), encode(entry.getValue()));
            }
            return map;
        }
        // Other objects become the map of their public instance fields. Firestore also reads
        // getters, writes an enum as its name and rejects Java arrays. Here an array gives an
        // empty map, and so does an enum with no public instance fields.
        for (Field field : value.getClass().getFields()) {
            if (!Modifier.isStatic(field.getModifiers())) {
                try {
                    map.put(field.getName(), encode(field.get(value)));
                } catch (IllegalAccessException e) {
                    throw new IllegalArgumentException(e);
                }
            }
        }
        return map;
    }

    private static String idOf(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    private static String parentOf(String path) {
        int slash = path.lastIndexOf('/');
        return slash < 0 ? "" : path.substring(0, slash);
    }

    private final class Registration implements ListenerRegistration {

        final String path;
        final boolean collection;
        final EventListener<Object> listener;
        volatile boolean removed;

        Registration(String path, boolean collection, EventListener<Object> listener) {
            this.path = path;
            this.collection = collection;
            this.listener = listener;
        }

        void post(Object snapshot) {
            mainHandler.post(() -> {
                if (!removed) {
                    listener.onEvent(snapshot, null);
                }
            });
        }

        @Override
        public void remove() {
            removed = true;
            synchronized (FirebaseFirestore.this) {
                registrations.remove(this);
            }
        }
    }
}
