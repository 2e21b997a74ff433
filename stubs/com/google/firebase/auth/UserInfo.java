// Stands in for com.google.firebase.auth.UserInfo (firebase-auth): one identity of a user.
package com.google.firebase.auth;

public interface UserInfo {

    /**
     * The real interface also gives getUid, getPhotoUrl and getPhoneNumber.
     */
    String getProviderId();

    String getEmail();

    String getDisplayName();

    boolean isEmailVerified();
}
