/*
 * Points BoundOAID at the advertising-id service with an explicit intent for ACTION in PACKAGE.
 * DESCRIPTOR is written as the interface token, and the reply string of transaction GET_ID is the
 * identifier.
 */
package com.tapsdk.tapad.oaid.impl;

import android.content.Context;
import android.content.Intent;

/**
 * The Google advertising ID, from the advertising-id service of Google Play services.
 */
public final class GmsImpl extends BoundOAID {

    public static final String ACTION = "com.google.android.gms.ads.identifier.service.START";
    public static final String PACKAGE = "com.google.android.gms";
    public static final String DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";
    public static final int GET_ID = 1;

    public GmsImpl(Context context) {
        super(context, intent(), DESCRIPTOR, GET_ID);
    }

    public static Intent intent() {
        return new Intent(ACTION).setPackage(PACKAGE);
    }
}
