package com.ralrorio.baseproject.app.data;

import android.content.Context;

import com.ralrorio.baseproject.app.Event;
import com.garnoto.interpretar.biblia.CustomApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Resolves references by their prefix: "@app." properties, "@element." / "@wrapper." /
 * "@section." views of the current activity, "@file/" files of the app; any other string is an app
 * variable when one of that name was set, else the literal itself.
 */
public class PropertyManager {
    /**
     * Set by init. The methods that touch variables or listeners need it to be set first.
     */
    public static PropertyManager instance;

    private final HashMap<String, Object> variables = new HashMap<>();
    private final HashMap<String, LinkedHashMap<String, PropertyListener>> listeners = new HashMap<>();

    public static void init() {
        instance = new PropertyManager();
    }

    /**
     * Applies the parts from the given index on to the value: "upper" and "lower".
     */
    public Object processModifiers(Object value, String[] parts, int from) {
        for (int i = from; i < parts.length; i++) {
            if (parts[i].equals("upper")) value = value.toString().toUpperCase();
            else if (parts[i].equals("lower")) value = value.toString().toLowerCase();
        }
        return value;
    }

    private static boolean isElement(String reference) {
        return reference.startsWith("@element.") || reference.startsWith("@wrapper.") || reference.startsWith("@section.");
    }

    public static void get(String reference, Context context, PropertyListener listener, String name) {
        CustomApplication app = CustomApplication.instance;
        if (reference == null) listener.onPropertyReady(name, null);
        else if (reference.startsWith("@app.")) app.getAppProperty(reference, listener, name);
        else if (isElement(reference)) app.getElementProperty(reference, listener, name);
        else if (reference.startsWith("@file/")) listener.onPropertyReady(name, app.uriFromFile(reference));
        else listener.onPropertyReady(name, get(reference));
    }

    public static Object get(String reference) {
        // containsKey lets a variable set to null read as null rather than as its own name.
        return instance.variables.containsKey(reference) ? instance.variables.get(reference) : reference;
    }

    /**
     * Hands the reference itself to the listener.
     */
    public static void getKey(String reference, Context context, PropertyListener listener, String name) {
        listener.onPropertyReady(name, reference);
    }

    /**
     * Elements and files go to the app, and anything else is stored as a variable. Listeners of
     * the key are told in every case, in the order they were added.
     */
    public static void set(String key, Object value, Event.EventCaller caller, Context context) {
        if (isElement(key)) CustomApplication.instance.setElementProperty(key, value);
        else if (key.startsWith("@file/")) CustomApplication.instance.saveToFile(key, value);
        else instance.variables.put(key, value);

        Map<String, PropertyListener> keyListeners = instance.listeners.get(key);
        if (keyListeners == null) return;
        // A copy, so that a listener can remove itself while it is told.
        for (Map.Entry<String, PropertyListener> entry : new ArrayList<>(keyListeners.entrySet())) {
            entry.getValue().onPropertyReady(entry.getKey(), value);
        }
    }

    public static void addPropertyListener(String key, PropertyListener listener, String name) {
        LinkedHashMap<String, PropertyListener> keyListeners = instance.listeners.get(key);
        if (keyListeners == null) instance.listeners.put(key, keyListeners = new LinkedHashMap<>());
        // A second listener with the same name replaces the first but keeps its place in the
        // order.
        keyListeners.put(name, listener);
    }

    public static void removeListener(String key, String name) {
        Map<String, PropertyListener> keyListeners = instance.listeners.get(key);
        // Removing from a key with no listeners does nothing. A map left empty stays in place.
        if (keyListeners != null) keyListeners.remove(name);
    }

    public interface PropertyListener {
        void onPropertyReady(String name, Object value);
    }
}
