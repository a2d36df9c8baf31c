package com.ralrorio.baseproject.app;

import android.content.Context;

/**
 * Keeps the app's one analytics instance.
 */
public class AnalyticsManager {
    private static AnalyticsManager instance;

    public static void init(Context context) {
        // Each call replaces whatever instance was kept before.
        instance = new AnalyticsManager();
    }
}
