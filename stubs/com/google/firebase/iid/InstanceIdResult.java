// Stands in for com.google.firebase.iid.InstanceIdResult (firebase-iid): the instance's FCM token.
package com.google.firebase.iid;

/**
 * Lacks Firebase's getId().
 */
public interface InstanceIdResult {

    String getToken();
}
