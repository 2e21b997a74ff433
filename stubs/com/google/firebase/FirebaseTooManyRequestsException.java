// Stands in for com.google.firebase.FirebaseTooManyRequestsException (firebase-common); the stand-ins never raise it.
package com.google.firebase;

public class FirebaseTooManyRequestsException extends FirebaseException {

    public FirebaseTooManyRequestsException(String detailMessage) {
        super(detailMessage);
    }
}
