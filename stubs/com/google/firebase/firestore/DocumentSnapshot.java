// Stands in for com.google.firebase.firestore.DocumentSnapshot (firebase-firestore): a document's fields at one moment.
package com.google.firebase.firestore;

import java.util.HashMap;
import java.util.Map;

public class DocumentSnapshot {

    private static final SnapshotMetadata METADATA = new SnapshotMetadata();

    private final String id;
    private final Map<String, Object> data;

    DocumentSnapshot(String id, Map<String, Object> data) {
        this.id = id;
        this.data = data;
    }

    public String getId() {
        return id;
    }

    public boolean exists() {
        return data != null;
    }

    public Map<String, Object> getData() {
        return data == null ? null : new HashMap<>(data);
    }

    public Object get(String field) {
        // Reads a top-level key only; Firestore also follows dotted paths like a.b into nested
        // maps.
        return data == null ? null : data.get(field);
    }

    public String getString(String field) {
        return (String) get(field);
    }

    public Boolean getBoolean(String field) {
        return (Boolean) get(field);
    }

    public SnapshotMetadata getMetadata() {
        return METADATA;
    }
}
