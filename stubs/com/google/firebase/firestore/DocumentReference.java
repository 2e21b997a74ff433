// Stands in for com.google.firebase.firestore.DocumentReference (firebase-firestore): a document of the in-memory store.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class DocumentReference {

    private final FirebaseFirestore store;
    private final String path;

    DocumentReference(FirebaseFirestore store, String path) {
        this.store = store;
        this.path = path;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(store, path + "/" + collectionPath);
    }

    public Task<DocumentSnapshot> get() {
        return Tasks.forResult(store.read(path));
    }

    // Replaces the document with the fields of data (a Map, or an object's public fields).
    @SuppressWarnings("unchecked")
    public Task<Void> set(Object data) {
        // Reads only an object's public instance fields; Firestore's class mapper also reads
        // public getters.
        store.write(path, (java.util.Map<String, Object>) FirebaseFirestore.encode(data));
        return Tasks.forResult(null);
    }

    public Task<Void> delete() {
        store.write(path, null);
        return Tasks.forResult(null);
    }

    public ListenerRegistration addSnapshotListener(EventListener<DocumentSnapshot> listener) {
        return store.listen(path, false, listener);
    }
}
