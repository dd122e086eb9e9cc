/*
 * Supplies the TLS settings that HttpClient and TokenInterceptor pass to OkHttp: the platform's
 * default hostname verifier, plus a socket factory and an X509 trust manager. Both of the latter
 * come from the default TrustManagerFactory initialized with a null KeyStore, which selects the
 * platform's default trusted certificates. Setup failures are rethrown unchecked, so they surface
 * when a client is built.
 */
package app.network;

import java.security.KeyStore;
import java.security.SecureRandom;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

//使用系统默认的证书校验和主机名校验
public class SslUtils {
    public static HostnameVerifier hostnameVerifier() {
        return HttpsURLConnection.getDefaultHostnameVerifier();
    }

    public static SSLSocketFactory socketFactory() {
        try {
            SSLContext sslContext = SSLContext.getInstance("SSL");
            sslContext.init(null, trustManagers(), new SecureRandom());
            return sslContext.getSocketFactory();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static TrustManager[] trustManagers() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            return factory.getTrustManagers();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns the first X509 manager from a fresh factory, which OkHttp needs alongside the socket
     * factory. If the factory offers none, this throws IllegalStateException.
     */
    public static X509TrustManager trustManager() {
        for (TrustManager manager : trustManagers()) {
            if (manager instanceof X509TrustManager) {
                return (X509TrustManager) manager;
            }
        }
        throw new IllegalStateException("No X509TrustManager available");
    }
}
