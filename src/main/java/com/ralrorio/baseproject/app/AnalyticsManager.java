package com.ralrorio.baseproject.app;

import android.content.Context;

/**
 * Keeps the app's one analytics instance.
 */
public class AnalyticsManager {
    private static AnalyticsManager instance;

    private final Context context;

    private AnalyticsManager(Context context) {
        this.context = context;
    }

    public static void init(Context context) {
        instance = new AnalyticsManager(context);
    }
}
