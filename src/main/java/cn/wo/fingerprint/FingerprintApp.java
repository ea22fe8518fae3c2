/*
 * Keeps the first Application object created in a private static field, set once in onCreate.
 */
package cn.wo.fingerprint;

import android.app.Application;

public class FingerprintApp extends Application {
    private static FingerprintApp instance;

    @Override
    public void onCreate(){
        super.onCreate();
        getApplicationContext();
        if (instance == null)
            instance = this;
    }
}
