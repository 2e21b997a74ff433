// Stands in for com.google.firebase.firestore.SnapshotMetadata (firebase-firestore): the in-memory store commits each
// write at once, so no snapshot has pending writes.
package com.google.firebase.firestore;

/**
 * Lacks Firestore's isFromCache.
 */
public class SnapshotMetadata {

    public boolean hasPendingWrites() {
        return false;
    }
}
