/*
 * Queries a content provider URI for the identifier and answers synchronously on the caller's
 * thread, before doGet returns, unlike the bound-service providers.
 */
package com.tapsdk.tapad.oaid.impl;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.tapsdk.tapad.oaid.IGetter;
import com.tapsdk.tapad.oaid.IOAID;

/**
 * The OAID from vivo's identifier content provider.
 */
public final class VivoImpl implements IOAID {

    public static final String AUTHORITY = "com.vivo.vms.IdProvider";
    public static final Uri OAID_URI = Uri.parse("content://" + AUTHORITY + "/IdentifierId/OAID");

    private final Context context;

    public VivoImpl(Context context) {
        this.context = context;
    }

    @Override
    public boolean supported() {
        return context != null;
    }

    @Override
    public void doGet(IGetter getter) {
        String oaid = null;
        // try-with-resources closes the cursor on every path; a null cursor is skipped by the
        // check below and ends in the error callback.
        try (Cursor cursor = context.getContentResolver().query(OAID_URI, null, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                // getColumnIndexOrThrow throws when there is no value column, and the catch turns
                // that into an error callback.
                oaid = cursor.getString(cursor.getColumnIndexOrThrow("value"));
            }
        } catch (RuntimeException e) {
            getter.onOAIDGetError(e);
            return;
        }
        if (oaid == null) {
            getter.onOAIDGetError(new IllegalStateException("no identifier provider at " + OAID_URI));
        } else {
            getter.onOAIDGetComplete(oaid);
        }
    }
}
