/*
 * Creates an OAIDFactory on the application context for the OAID sources in this package.
 */
package com.tapsdk.tapad.internal.oaid.sources;

import android.content.Context;

import com.tapsdk.tapad.oaid.impl.OAIDFactory;

final class OaidSourceHelper {

    private OaidSourceHelper() {
    }

    /**
     * A factory for this context (its values are process-wide); null without a context.
     */
    static OAIDFactory getFactory(Context context) {
        // Passing the application context means an activity given by a caller is not the context
        // the factory receives.
        return context == null ? null : new OAIDFactory(context.getApplicationContext());
    }
}
