/*
 * Launcher screen that runs startup events and then closes itself. If the launch intent carries a
 * function extra, those events run first and may block the rest; then the configured
 * events.onstart events run and the activity finishes.
 */
package com.garnoto.interpretar.biblia;

import android.os.Bundle;

import com.ralrorio.baseproject.app.Config;
import com.ralrorio.baseproject.app.Event;
import com.ralrorio.baseproject.gui.activities.BaseActivity;
import com.ralrorio.baseproject.util.Util;

import org.json.JSONArray;

public class MainActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getIntent().getExtras();

        if (bundle != null && bundle.containsKey("function")) {
            // A failed extra event still lets the start events run; only a successful one can stop
            // them through shouldPreventPageLoading.
            final JSONArray events = Util.intoJSONArray(bundle.getString("function"));
            final Event eventStart = new Event(events, null, getApplicationContext());
            eventStart.execute(new Event.EventListener() {
                @Override
                public void onSuccess() {
                    if (!eventStart.shouldPreventPageLoading()) fireEvents();
                }

                @Override
                public void onFailed() {
                    fireEvents();
                }
            });

        } else fireEvents();
    }

    private void fireEvents() {
        final Object events = Config.getObject("events.onstart");
        final Event eventStart = new Event(events, null, this);
        // With no listener, finish is called right after execute returns.
        eventStart.execute(null);

        finish();
    }


}
