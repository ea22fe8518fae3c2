/*
 * Lazily creates one shared provider and, on first request, one SSL socket factory. Both use
 * double-checked locking on volatile fields, so concurrent callers get a single, fully built
 * object.
 */
package http;

import android.content.Context;

import java.security.SecureRandom;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

public class SslProvider {

    private static volatile SslProvider instance;
    private volatile SSLSocketFactory socketFactory;

    public static SslProvider getInstance() {
        if (instance == null) {
            synchronized (SslProvider.class) {
                if (instance == null) {
                    instance = new SslProvider();
                }
            }
        }
        return instance;
    }

    private SslProvider() {
    }

    public void init(Context context) {
    }

    public SSLSocketFactory getSocketFactory() {
        // The outer test avoids locking once the factory exists; the inner one keeps two threads
        // that both saw null from building it twice.
        if (socketFactory == null) {
            synchronized (this) {
                if (socketFactory == null) {
                    try {
                        SSLContext sslContext = SSLContext.getInstance("SSL");
                        // null trust managers: the platform's default certificate checks apply
                        sslContext.init(null, null, new SecureRandom());
                        socketFactory = sslContext.getSocketFactory();
                    } catch (Exception e) { }
                }
            }
        }
        // If building fails, the exception is swallowed and null is returned; the next call tries
        // again.
        return socketFactory;
    }

}
