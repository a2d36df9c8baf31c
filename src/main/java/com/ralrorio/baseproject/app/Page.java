package com.ralrorio.baseproject.app;

import android.content.Context;

import com.ralrorio.baseproject.gui.fragments.BaseFragment;

import org.json.JSONObject;

/**
 * A page of the config: the section (activity) that shows it and its events.
 */
public class Page {
    private final String name;
    private final JSONObject json;

    private Page(String name, JSONObject json) {
        this.name = name;
        this.json = json;
    }

    /**
     * Never null: a page missing from the config fails on getSection.
     */
    public static Page getPage(String name, Context context) {
        // Anything but an object under that name leaves json null, and the page is still made.
        Object json = Config.getObject("pages." + name);
        return new Page(name, json instanceof JSONObject ? (JSONObject) json : null);
    }

    public String getName() {
        return name;
    }

    public String getSection() throws InvalidPageConfigurationException {
        // A page with no config, or no "section", fails here and not in getPage.
        String section = json == null ? null : json.optString("section", null);
        if (section == null) throw new InvalidPageConfigurationException("No section for page " + name);
        return section;
    }

    /**
     * Null when the page has no event of that name.
     */
    public Event getEvent(String eventName, Event.EventCaller caller, Context context) {
        JSONObject events = json == null ? null : json.optJSONObject("events");
        Object functions = events == null ? null : events.opt(eventName);
        // Only a missing event gives null; any value present becomes an Event.
        return functions == null ? null : new Event(functions, caller, context);
    }

    public BaseFragment getFragment() {
        return new BaseFragment();
    }

    public boolean keepInHistory() {
        // A page with no config stays in history, and "history" defaults to true.
        return json == null || json.optBoolean("history", true);
    }

    public static class InvalidPageConfigurationException extends Exception {
        public InvalidPageConfigurationException(String message) {
            super(message);
        }
    }
}
