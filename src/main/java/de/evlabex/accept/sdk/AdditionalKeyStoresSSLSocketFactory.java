/*
 * Builds one TLS socket factory whose trust check combines the platform's default trust store with
 * any number of extra key stores. Each store becomes its own X509 trust manager. A composite
 * manager tries them in turn for server chains, uses only the default one for client chains, and
 * reports the union of their issuers. The composite is the only trust manager handed to the TLS
 * context, and the factory is built once in the constructor.
 */
package de.evlabex.accept.sdk;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * TLS sockets that trust the system's certificate authorities and, beside them, those of the given key stores.
 */
public class AdditionalKeyStoresSSLSocketFactory {

    private final SSLSocketFactory sslSocketFactory;

    public AdditionalKeyStoresSSLSocketFactory(KeyStore... keyStores) throws NoSuchAlgorithmException,
            KeyStoreException, KeyManagementException {
        final List<X509TrustManager> managers = new ArrayList<X509TrustManager>();
        // Passing null makes the factory use the system's default trust store. This entry must
        // stay at index 0, because checkClientTrusted asks only that one.
        managers.add(trustManager(null));
        for (KeyStore keyStore : keyStores) {
            managers.add(trustManager(keyStore));
        }
        X509TrustManager any = new X509TrustManager() {
            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                managers.get(0).checkClientTrusted(chain, authType);
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                // The first manager that accepts the chain ends the check; if all of them reject
                // it, the last rejection is thrown. The list always holds the default manager, so
                // last is set before the throw.
                CertificateException last = null;
                for (X509TrustManager manager : managers) {
                    try {
                        manager.checkServerTrusted(chain, authType);
                        return;
                    } catch (CertificateException e) {
                        last = e;
                    }
                }
                throw last;
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                List<X509Certificate> issuers = new ArrayList<X509Certificate>();
                for (X509TrustManager manager : managers) {
                    for (X509Certificate c : manager.getAcceptedIssuers()) {
                        issuers.add(c);
                    }
                }
                return issuers.toArray(new X509Certificate[0]);
            }
        };
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, new TrustManager[]{any}, null);
        sslSocketFactory = context.getSocketFactory();
    }

    private static X509TrustManager trustManager(KeyStore keyStore) throws NoSuchAlgorithmException, KeyStoreException {
        // With a null store this uses the default store, and the first X509TrustManager the
        // factory offers is returned.
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init(keyStore);
        for (TrustManager manager : factory.getTrustManagers()) {
            if (manager instanceof X509TrustManager) {
                return (X509TrustManager) manager;
            }
        }
        throw new KeyStoreException("no X509 trust manager");
    }

    public SSLSocketFactory getSslSocketFactory() {
        return sslSocketFactory;
    }
}
