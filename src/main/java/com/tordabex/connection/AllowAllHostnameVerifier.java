/*
 * Answers each HTTPS hostname check by passing the hostname and TLS session to the verifier that
 * HttpsURLConnection reported as its default when this class was loaded, and returns that answer
 * unchanged.
 */
package com.tordabex.connection;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/** HostnameVerifier that checks hostnames with the platform's default verifier. */
class AllowAllHostnameVerifier implements HostnameVerifier {

    /**
     * Read once at class initialisation, so a default set later through
     * HttpsURLConnection.setDefaultHostnameVerifier is not seen by any instance.
     */
    private static final HostnameVerifier PLATFORM_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

    final ServerConnection owner;

    AllowAllHostnameVerifier(ServerConnection owner) {
        this.owner = owner;
    }

    @Override
    public boolean verify(String hostname, SSLSession session) {
        return PLATFORM_VERIFIER.verify(hostname, session);
    }
}
