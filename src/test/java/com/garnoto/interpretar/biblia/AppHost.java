package com.garnoto.interpretar.biblia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Does the host's part, as Android would: launches MainActivity from the launcher, then each
 * activity that the app starts with the intent it gave, running the main looper in between.
 */
public class AppHost {

    public static Activity launch(String function) {
        // ACTION_MAIN with the launcher category is what a tap on the app icon sends.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
        if (function != null) intent.putExtra("function", function);
        return start(intent);
    }

    /**
     * Starts the intent's activity and those the app starts after it; the last one that is not
     * finishing, or null.
     */
    public static Activity start(Intent intent) {
        Activity current = null;
        // Stops once nothing more was started, or when an intent names no component.
        for (; intent != null && intent.getComponent() != null; intent = nextStarted()) {
            try {
                Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                Activity activity = Robolectric.buildActivity(type, intent).setup().get();
                // Runs posted work, so whatever an activity starts or finishes during setup
                // happens before the next one.
                idle();
                // An activity that finished itself is not returned.
                if (!activity.isFinishing()) current = activity;
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        return current;
    }

    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
