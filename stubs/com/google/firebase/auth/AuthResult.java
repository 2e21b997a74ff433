// Stands in for com.google.firebase.auth.AuthResult (firebase-auth): the user a sign-in or link ended with.
package com.google.firebase.auth;

/**
 * The real interface also gives getAdditionalUserInfo.
 */
public interface AuthResult {

    FirebaseUser getUser();
}
