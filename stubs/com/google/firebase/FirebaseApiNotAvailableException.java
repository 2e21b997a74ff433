// Stands in for com.google.firebase.FirebaseApiNotAvailableException (firebase-common); the stand-ins never raise it.
package com.google.firebase;

public class FirebaseApiNotAvailableException extends FirebaseException {

    public FirebaseApiNotAvailableException(String detailMessage) {
        super(detailMessage);
    }
}
