package com.app.devlib.util.retrofit.config;

import android.content.Context;

import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import okhttp3.internal.tls.OkHostnameVerifier;

/**
 * TLS for the API clients: trusts the certificate pinned in assets/https.cer, or the platform's
 * trusted CAs when there is none.
 */
public class SSLSocketClient {

    public static SSLSocketFactory getSSLSocketFactory(Context context) {
        try {
            // A null key store (no pinned certificate) makes the factory use the platform's CAs.
            KeyStore keyStore = KeyStoreUtil.getKeyStore(context);
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(keyStore);
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, tmf.getTrustManagers(), null);
            return sslContext.getSocketFactory();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Checks that the server's certificate names the host.
     */
    public static HostnameVerifier getHostnameVerifier() {
        return OkHostnameVerifier.INSTANCE;
    }
}
