/*
 * A bound provider like the others, with this service's action, package, descriptor and
 * transaction GET_OAID; setPackage keeps the intent explicit, which bindService requires.
 */
package com.tapsdk.tapad.oaid.impl;

import android.content.Context;
import android.content.Intent;

/**
 * The OAID from the MSA identifier service of the device.
 */
public final class MsaImpl extends BoundOAID {

    public static final String ACTION = "com.bun.msa.action.bindto.service";
    public static final String PACKAGE = "com.mdid.msa";
    public static final String DESCRIPTOR = "com.bun.lib.MsaIdInterface";
    public static final int GET_OAID = 3;

    public MsaImpl(Context context) {
        super(context, intent(), DESCRIPTOR, GET_OAID);
    }

    public static Intent intent() {
        return new Intent(ACTION).setPackage(PACKAGE);
    }
}
