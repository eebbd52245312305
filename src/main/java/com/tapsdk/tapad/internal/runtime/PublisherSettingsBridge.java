/*
 * Keeps media settings as parsed JSON values in a concurrent map keyed by setting name. put stores
 * or removes one value, and toJson copies the current entries into a fresh object for each load
 * request. Values are parsed in put, so text that is not JSON never reaches toJson.
 */
package com.tapsdk.tapad.internal.runtime;

import com.tapsdk.tapad.log.TapADLogger;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The media's global settings, sent to the core with every load request.
 */
public final class PublisherSettingsBridge {

    private static final Map<String, Object> SETTINGS = new ConcurrentHashMap<String, Object>();

    private PublisherSettingsBridge() {
    }

    /**
     * A null json removes the setting; a json that does not parse is refused (logged), and the
     * earlier value stays.
     */
    public static void put(String key, String json) {
        // ConcurrentHashMap takes no null keys, so a null key is ignored instead of throwing.
        if (key == null) {
            return;
        }
        if (json == null) {
            SETTINGS.remove(key);
            return;
        }
        try {
            // nextValue returns the parsed value itself, so "5" stores a number and an object
            // string stores a JSONObject.
            SETTINGS.put(key, new JSONTokener(json).nextValue());
        } catch (JSONException e) {
            TapADLogger.e("media setting " + key + " is not JSON, kept the earlier value", e);
        }
    }

    /**
     * The settings as one JSON object of parsed values.
     */
    static JSONObject toJson() throws JSONException {
        JSONObject settings = new JSONObject();
        for (Map.Entry<String, Object> entry : SETTINGS.entrySet()) {
            settings.put(entry.getKey(), entry.getValue());
        }
        return settings;
    }
}
