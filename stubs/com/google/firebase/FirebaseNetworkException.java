// Stands in for com.google.firebase.FirebaseNetworkException (firebase-common); the stand-ins never raise it.
package com.google.firebase;

public class FirebaseNetworkException extends FirebaseException {

    public FirebaseNetworkException(String detailMessage) {
        super(detailMessage);
    }
}
