/*
 * Runs the functions of one config event in order, using a single index that the whole chain
 * shares. execute resets that index and calls prepareNextFunction, which keeps looping while run
 * returns false. A "set" with a string value, "calendar" and "interstitial" return true, and the
 * loop then stops until their callback calls prepareNextFunction again. The optional EventListener
 * hears onSuccess after the last function, or onFailed when the input did not parse or a function
 * threw. "prevent" only raises a flag that callers read after the chain has run.
 */
package com.ralrorio.baseproject.app;

import android.content.Context;
import android.util.Log;

import com.ralrorio.baseproject.app.data.PropertyManager;
import com.ralrorio.baseproject.app.monetization.ads.InterstitialManager;
import com.ralrorio.baseproject.util.DateUtil;
import com.ralrorio.baseproject.util.Util;
import com.garnoto.interpretar.biblia.CustomApplication;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A list of functions from the config that run one after another. A function that is done at once
 * moves on by itself; one that waits (a picker, an ad) moves on when its code calls
 * prepareNextFunction. An unknown or broken function ends the chain with onFailed.
 */
public class Event {
    public static final String TAG = "EVENT";

    /**
     * Null when a string did not parse as JSON; prepareNextFunction then reports onFailed before
     * any function runs.
     */
    private final JSONArray functions;
    private final EventCaller caller;
    private final Context context;
    private EventListener listener;
    /**
     * The index of the function now running; it is -1 before the first, so the increment at the
     * top of the loop lands on 0.
     */
    private int index;
    /**
     * Set by "prevent" and never cleared, so it stays true for this Event even if execute runs
     * again.
     */
    private boolean prevent = false;

    public Event(Object functions, EventCaller caller, Context context) {
        // For example, "{\"function\":\"back\"}" becomes a one-element array. Any other type, null
        // included, becomes an empty array, which reports onSuccess at once.
        if (functions instanceof String) this.functions = Util.intoJSONArray((String) functions);
        else if (functions instanceof JSONObject) this.functions = new JSONArray().put(functions);
        else if (functions instanceof JSONArray) this.functions = (JSONArray) functions;
        else this.functions = new JSONArray();
        this.caller = caller;
        this.context = context;
    }

    /**
     * The config's event object of that name, or null.
     */
    public static Object getEvent(String name, Context context) {
        return Config.getObject("events." + name);
    }

    public void execute(EventListener listener) {
        // A null listener is allowed; the chain then runs with no report at the end.
        this.listener = listener;
        index = -1;
        prepareNextFunction();
    }

    /**
     * Each call moves past one function and then keeps running immediate functions until it
     * reaches a waiting one or the end. Calling it out of turn would skip the function at the next
     * index.
     */
    public void prepareNextFunction() {
        while (true) {
            index++;
            // With two functions, indexes 0 and 1 run, and index 2 reaches the length 2 and ends
            // the chain.
            if (functions == null || index >= functions.length()) {
                if (listener == null) return;
                if (functions == null) listener.onFailed();
                else listener.onSuccess();
                return;
            }
            try {
                // getJSONObject throws when an element is not an object, for example a bare string
                // in the array, and that lands in the catch below.
                if (run(functions.getJSONObject(index))) return;
            } catch (Exception e) {
                // Any later functions in the chain do not run.
                Log.w(TAG, "Function " + index + " failed: " + e);
                if (listener != null) listener.onFailed();
                return;
            }
        }
    }

    /**
     * Runs one function; true when it goes on by calling prepareNextFunction itself.
     */
    private boolean run(final JSONObject function) throws Exception {
        CustomApplication app = CustomApplication.instance;
        String name = function.getString("function");
        switch (name) {
            case "goto":
                String page = function.getString("page");
                if (page.startsWith("@app.")) app.gotoReference(page);
                else app.gotoPage(Page.getPage(page, context));
                return false;
            case "back":
                app.goBack();
                return false;
            case "modal":
                app.showModal(function, caller);
                return false;
            case "refresh":
                app.refresh(function.optString("section", null));
                return false;
            case "set":
                final String property = function.getString("property");
                // A missing value and JSONObject.NULL are both stored as null. Numbers, booleans
                // and objects are stored as they are.
                Object value = function.opt("value");
                if (!(value instanceof String)) {
                    PropertyManager.set(property, value == JSONObject.NULL ? null : value, caller, context);
                    return false;
                }
                // A string value is treated as a reference, which PropertyManager may resolve
                // later through the listener.
                PropertyManager.get((String) value, context, new PropertyManager.PropertyListener() {
                    @Override
                    public void onPropertyReady(String key, Object resolved) {
                        PropertyManager.set(property, resolved, caller, context);
                        prepareNextFunction();
                    }
                }, property);
                // If get answers at once, the rest of the chain has already run inside the
                // callback before this line, and returning true stops the outer loop from running
                // those functions a second time.
                return true;
            case "browser":
                app.openBrowser(function.getString("url"));
                return false;
            case "restart":
                app.restart();
                return false;
            case "finish_section":
                app.shouldFinishCurrentSection();
                return false;
            case "calendar":
                // This Event is passed in so the dialog can resume the chain; the plain context is
                // used only when no activity is current.
                DateUtil.showCalendarDialog(app.currentActivity != null ? app.currentActivity : context, function, this);
                return true;
            case "interstitial":
                InterstitialManager.show(function.optString("placement", "intersticial"), this, app.currentActivity);
                return true;
            case "prevent":
                prevent = true;
                return false;
        }
        // Unknown names end up here, and prepareNextFunction turns the exception into onFailed.
        throw new IllegalArgumentException("Unknown function " + name);
    }

    public boolean shouldPreventPageLoading() {
        return prevent;
    }

    /**
     * Reads the same flag as shouldPreventPageLoading.
     */
    public boolean shouldPreventWebNavigation() {
        return prevent;
    }

    public interface EventListener {
        void onSuccess();

        void onFailed();
    }

    public interface EventCaller {
        void setElementProperty(String property, Object value);
    }
}
