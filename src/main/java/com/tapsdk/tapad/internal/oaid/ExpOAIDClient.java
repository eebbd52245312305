/*
 * Probes for, and reads, an OAID that another app exports through a content provider under a fixed
 * authority. init only tests that the provider exists and answers OK or NO_PROVIDER. fetchOAID
 * queries the oaid URI and answers OK with the first row's "oaid" column, or QUERY_FAILED with
 * null. Both call their callback before returning, on the calling thread.
 */
package com.tapsdk.tapad.internal.oaid;

import android.content.ContentProviderClient;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

/**
 * Reads the OAID that a host app on the device exports through its content provider
 * (content://AUTHORITY/oaid, column "oaid").
 */
public final class ExpOAIDClient {

    private static final String TAG = "ExpOAIDClient";
    public static final String AUTHORITY = "com.tapsdk.tapad.exp.oaid";
    public static final Uri OAID_URI = Uri.parse("content://" + AUTHORITY + "/oaid");

    public interface InitCallback {
        void onResult(OAIDResult result);
    }

    public interface FetchCallback {
        void onResult(OAIDResult result, String oaid);
    }

    /**
     * Answers 0 when a host app's provider is present on the device.
     */
    public void init(InitCallback callback, Context context) {
        // A null context is treated as no provider. The client is acquired only to test for
        // presence.
        ContentProviderClient client = context == null ? null
                : context.getContentResolver().acquireContentProviderClient(AUTHORITY);
        if (client == null) {
            Log.w(TAG, "no host app exports an OAID");
            callback.onResult(new OAIDResult(OAIDResult.NO_PROVIDER));
            return;
        }
        // Releases the provider reference at once, since init reads nothing from it.
        client.close();
        callback.onResult(new OAIDResult(OAIDResult.OK));
    }

    public void fetchOAID(FetchCallback callback, Context context) {
        String oaid = null;
        // Try-with-resources closes the cursor and skips a null one. A null context throws
        // NullPointerException inside the try header, which the catch below turns into
        // QUERY_FAILED.
        try (Cursor cursor = context.getContentResolver().query(OAID_URI, null, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                // getColumnIndexOrThrow throws IllegalArgumentException when the column is
                // missing, which ends as QUERY_FAILED.
                oaid = cursor.getString(cursor.getColumnIndexOrThrow("oaid"));
            }
        } catch (RuntimeException e) {
            Log.w(TAG, "host app OAID query failed", e);
        }
        // A null column value also gives QUERY_FAILED, while an empty string counts as OK.
        callback.onResult(new OAIDResult(oaid == null ? OAIDResult.QUERY_FAILED : OAIDResult.OK), oaid);
    }
}
