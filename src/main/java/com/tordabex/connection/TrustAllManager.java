/*
 * Answers trust checks for TLS by passing each one to the first X509TrustManager that the default
 * TrustManagerFactory builds from the platform's default key store. That manager is looked up once
 * per instance, in the constructor. A failure during the lookup surfaces as IllegalStateException
 * from the constructor, and a rejected chain comes back as the platform manager's
 * CertificateException.
 */
package com.tordabex.connection;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/** X509TrustManager that checks certificates against the platform's default trust store. */
class TrustAllManager implements X509TrustManager {

    final ServerConnection owner;
    private final X509TrustManager platformTrustManager;

    TrustAllManager(ServerConnection owner) {
        this.owner = owner;
        this.platformTrustManager = loadPlatformTrustManager();
    }

    private static X509TrustManager loadPlatformTrustManager() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore tells the factory to use the system's default trust store.
            factory.init((KeyStore) null);
            // Only the first X509TrustManager is used. If the factory returns none, the loop ends
            // and the exception below is thrown.
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager) manager;
                }
            }
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        throw new IllegalStateException("No X509TrustManager available");
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        platformTrustManager.checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        platformTrustManager.checkServerTrusted(chain, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return platformTrustManager.getAcceptedIssuers();
    }
}
