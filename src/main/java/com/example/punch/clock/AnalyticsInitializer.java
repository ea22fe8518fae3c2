/*
 * Lazily created process-wide singleton: getInstance uses double-checked locking on a volatile
 * field, so racing first calls still share one instance. WoAnalytics calls init while it
 * initialises.
 */
package com.example.punch.clock;

import android.content.Context;

public class AnalyticsInitializer {

    private static volatile AnalyticsInitializer instance;

    private AnalyticsInitializer() {
    }

    public static AnalyticsInitializer getInstance() {
        if (instance == null) {
            synchronized (AnalyticsInitializer.class) {
                if (instance == null) {
                    instance = new AnalyticsInitializer();
                }
            }
        }

        return instance;
    }

    public void init(final Context context) {
    }
}
