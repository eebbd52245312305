/*
 * Prefers the stored GUID and makes a random UUID only when none is stored and none is in memory.
 * init is synchronized, so two threads cannot create different GUIDs.
 */
package com.tapsdk.tapad.internal.utils;

import android.content.Context;

import com.tapsdk.tapad.internal.storage.SafeSP;

import java.util.UUID;

/**
 * The device's GUID for the SDK, made once and kept in SafeSP ("tap_cache", key "guid").
 */
public enum GUIDHelper {
    INSTANCE;

    private static final String KEY = "guid";

    private volatile String guid;

    public synchronized void init(Context context) {
        SafeSP sp = SafeSP.getSP("tap_cache");
        Object stored = sp == null ? null : sp.getAll().get(KEY);
        if (stored instanceof String && !((String) stored).isEmpty()) {
            guid = (String) stored;
            return;
        }
        // A GUID made while SafeSP was not yet initialized is reused here, so a later init stores
        // that same value.
        if (guid == null) {
            guid = UUID.randomUUID().toString();
        }
        if (sp != null) {
            sp.putString(KEY, guid);
        }
    }

    /**
     * Null before init.
     */
    public String getGuid() {
        return guid;
    }
}
