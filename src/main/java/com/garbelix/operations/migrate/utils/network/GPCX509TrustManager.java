/*
 * An X509TrustManager that finds the platform's default trust manager, initialized from the system
 * trust store. It passes every check and the accepted-issuer list to that manager unchanged.
 */
package com.garbelix.operations.migrate.utils.network;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Checks certificates against the system trust store. It becomes the process-wide default, so it
 * must never accept more than the platform does.
 */
public class GPCX509TrustManager implements X509TrustManager {

    private final X509TrustManager systemTrustManager;

    public GPCX509TrustManager() throws GeneralSecurityException {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // A null KeyStore makes the factory use the system's default trust store.
        factory.init((KeyStore) null);
        X509TrustManager found = null;
        // The factory can return other TrustManager types, so this takes the first X509 one.
        for (TrustManager trustManager : factory.getTrustManagers()) {
            if (trustManager instanceof X509TrustManager) {
                found = (X509TrustManager) trustManager;
                break;
            }
        }
        if (found == null) {
            // Throwing here means no instance exists without a manager to delegate to.
            throw new GeneralSecurityException("no system X509TrustManager");
        }
        systemTrustManager = found;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        systemTrustManager.checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        // Nothing is caught, so a CertificateException from the system manager reaches the caller
        // and the platform decides.
        systemTrustManager.checkServerTrusted(chain, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return systemTrustManager.getAcceptedIssuers();
    }
}
