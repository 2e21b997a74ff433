// Stands in for com.google.firebase.firestore.FirebaseFirestoreException (firebase-firestore); the in-memory store
// never raises it.
package com.google.firebase.firestore;

import com.google.firebase.FirebaseException;

public class FirebaseFirestoreException extends FirebaseException {

    /**
     * Takes no Code, unlike Firestore's constructors.
     */
    public FirebaseFirestoreException(String detailMessage) {
        super(detailMessage);
    }
}
