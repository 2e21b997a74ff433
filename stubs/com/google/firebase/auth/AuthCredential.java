// Stands in for com.google.firebase.auth.AuthCredential (firebase-auth): a provider credential; the stand-in takes the
// provider's token (or the e-mail) as the identity it names.
package com.google.firebase.auth;

/**
 * Unlike the real abstract class, this exposes no getProvider().
 */
public class AuthCredential {

    final String provider;
    final String identity;
    final String password;

    AuthCredential(String provider, String identity, String password) {
        this.provider = provider;
        this.identity = identity;
        this.password = password;
    }
}
