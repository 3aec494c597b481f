/*
 * Builds an in-memory PKCS12 store from the BouncyCastle provider, holding one X.509 certificate
 * read from the asset https.cer under the alias trust. Any failure in reading, parsing or store
 * creation is printed and yields null, so callers must handle a null store.
 */
package com.app.devlib.util.retrofit.config;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

public class KeyStoreUtil {
    public static KeyStore getKeyStore(Context context) {
        KeyStore keyStore = null;
        AssetManager am = context.getAssets();
        InputStream is = null;
        try {
            is = am.open("https.cer");

            CertificateFactory cerFactory = CertificateFactory.getInstance("X.509");
            Certificate cer = cerFactory.generateCertificate(is);

            keyStore = KeyStore.getInstance("PKCS12", "BC");
            // A KeyStore must be loaded before entries can be set; null arguments create an empty
            // store.
            keyStore.load(null, null);

            keyStore.setCertificateEntry("trust", cer);
        } catch (Exception e) {
            e.printStackTrace();
            keyStore = null;
        } finally {
            try {
                is.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return keyStore;
    }
}
