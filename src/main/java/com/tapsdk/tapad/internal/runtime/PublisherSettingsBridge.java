package com.tapsdk.tapad.internal.runtime;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The media's global settings, sent to the core with every load request.
 */
public final class PublisherSettingsBridge {

    private static final Map<String, String> SETTINGS = new ConcurrentHashMap<String, String>();

    private PublisherSettingsBridge() {
    }

    /**
     * A null json removes the setting.
     */
    public static void put(String key, String json) {
        if (key == null) {
            return;
        }
        if (json == null) {
            SETTINGS.remove(key);
        } else {
            SETTINGS.put(key, json);
        }
    }

    /**
     * The settings as one JSON object of parsed values.
     *
     * @throws IllegalStateException when a setting is not JSON
     */
    static JSONObject toJson() {
        JSONObject settings = new JSONObject();
        for (Map.Entry<String, String> entry : SETTINGS.entrySet()) {
            try {
                settings.put(entry.getKey(), new JSONTokener(entry.getValue()).nextValue());
            } catch (JSONException e) {
                throw new IllegalStateException("media setting " + entry.getKey() + " is not JSON", e);
            }
        }
        return settings;
    }
}
