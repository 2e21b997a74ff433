// Stands in for com.google.firebase.firestore.CollectionReference (firebase-firestore): a collection of the in-memory
// store, read whole.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class CollectionReference {

    private final FirebaseFirestore store;
    private final String path;

    CollectionReference(FirebaseFirestore store, String path) {
        this.store = store;
        this.path = path;
    }

    public DocumentReference document(String documentPath) {
        return new DocumentReference(store, path + "/" + documentPath);
    }

    public Task<QuerySnapshot> get() {
        // Already complete here; Firestore completes get() later, after fetching.
        return Tasks.forResult(store.query(path, null));
    }

    public ListenerRegistration addSnapshotListener(EventListener<QuerySnapshot> listener) {
        return store.listen(path, true, listener);
    }
}
