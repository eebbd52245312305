/*
 * Static volatile fields hold the identifiers that providers report and are shared by every
 * instance. Each instance keeps a context only to build a provider. The GAID flag starts false, so
 * a GAID reported before setGaidCollectionAllowed(true) is dropped. Turning the flag off later
 * leaves a GAID already kept in place.
 */
package com.tapsdk.tapad.oaid.impl;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.tapsdk.tapad.oaid.IOAID;

/**
 * Keeps the identifiers fetched in this process and picks the manufacturer's provider for the
 * device. A GAID is kept only while collection is allowed.
 */
public final class OAIDFactory {

    private static final String TAG = "OAIDFactory";

    public static volatile String gaid;
    public static volatile String msaOaid;
    public static volatile String manufacturerOaid;

    private static volatile boolean gaidCollectionAllowed = false;

    private final Context context;

    public OAIDFactory(Context context) {
        this.context = context;
    }

    public static void setGaidCollectionAllowed(boolean allowed) {
        gaidCollectionAllowed = allowed;
    }

    public void setGaid(String value) {
        if (gaidCollectionAllowed) {
            gaid = value;
        }
    }

    public void setMsaOaid(String value) {
        msaOaid = value;
    }

    public void setManufacturerOaid(String value) {
        manufacturerOaid = value;
    }

    public void reportOAIDException(Exception exception) {
        Log.w(TAG, "identifier provider failed", exception);
    }

    /**
     * The identifier provider of this device's manufacturer, or null when there is none.
     */
    public IOAID createManufacturerOAID() {
        // equalsIgnoreCase matches the manufacturer string in any case; every other maker gets
        // null.
        if ("vivo".equalsIgnoreCase(Build.MANUFACTURER)) {
            return new VivoImpl(context);
        }
        return null;
    }
}
