/*
 * Builds an SSL socket factory whose trust manager accepts every certificate chain, and applies it
 * to an OkHttp client builder along with a hostname verifier that accepts every host. The
 * constructor sets both fields; setSslFactory only copies them onto the builder.
 */
package com.ralverio.connect.util;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

public class VBoxSslFactory {

    private SSLSocketFactory sslSocketFactory;
    private X509TrustManager trustManager;

    public VBoxSslFactory() {
        // Both check methods return without throwing, which a trust manager uses to signal
        // acceptance; getAcceptedIssuers returns an empty array rather than null.
        final TrustManager[] trustAllCerts = new TrustManager[] {
                new X509TrustManager() {
                    @Override
                    public void checkClientTrusted(X509Certificate[] chain,
                                                   String authType) {}

                    @Override
                    public void checkServerTrusted(X509Certificate[] chain,
                                                   String authType) {
                    }

                    @Override
                    public X509Certificate[] getAcceptedIssuers() {
                        return new X509Certificate[]{};
                    }
                }
        };

        TrustManagerFactory trustManagerFactory = null;
        try {
            trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init((KeyStore) null);
            // The same instance goes into the SSL context and to OkHttp, so the two agree.
            this.trustManager = (X509TrustManager) trustAllCerts[0];

            final SSLContext sslContext = SSLContext.getInstance("SSL");
            // Null key managers mean the context offers no client certificate.
            sslContext.init(null, new TrustManager[]{trustManager}, new SecureRandom());
            sslSocketFactory = sslContext.getSocketFactory();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }

    }

    public void setSslFactory(OkHttpClient.Builder builder) {
        builder.sslSocketFactory(sslSocketFactory, trustManager);
        // Returning true for every hostname skips matching the host against the certificate.
        builder.hostnameVerifier((hostname, session) -> true);
    }
}
