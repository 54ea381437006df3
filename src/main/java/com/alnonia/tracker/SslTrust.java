/*
 * Supplies a trust manager and hostname verifier that hand every decision to the platform
 * defaults. Each certificate check builds a new default TrustManagerFactory and uses its first
 * X509 manager.
 */
package com.alnonia.tracker;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

final class SslTrust {
    public static TrustManager[] trustManagers = new PlatformTrustManager[]{new PlatformTrustManager()};

    public static HostnameVerifier hostnameVerifier = new HostnameVerifier() {
        @Override
        public final boolean verify(String s, SSLSession sslSession) {
            // The default verifier is fetched on every call, so a default changed later is picked
            // up.
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(s, sslSession);
        }
    };

    static final class PlatformTrustManager implements X509TrustManager {
        @Override
        public final void checkClientTrusted(X509Certificate[] x509Certificates, String s) throws CertificateException {
            defaultTrustManager().checkClientTrusted(x509Certificates, s);
        }

        @Override
        public final void checkServerTrusted(X509Certificate[] x509Certificates, String s) throws CertificateException {
            defaultTrustManager().checkServerTrusted(x509Certificates, s);
        }

        @Override
        public final X509Certificate[] getAcceptedIssuers() {
            // Returns an empty array of issuers without asking the platform manager.
            return new X509Certificate[0];
        }

        // Certificates are checked against the system trust store.
        private static X509TrustManager defaultTrustManager() throws CertificateException {
            try {
                TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                factory.init((KeyStore) null);
                for (TrustManager manager : factory.getTrustManagers()) {
                    if (manager instanceof X509TrustManager) {
                        return (X509TrustManager) manager;
                    }
                }
            } catch (GeneralSecurityException e) {
                // Factory set-up failures surface as a CertificateException, so the handshake is
                // rejected.
                throw new CertificateException(e);
            }
            // Reached when the default factory offers no X509TrustManager.
            throw new CertificateException("No default X509TrustManager available");
        }
    }
}
