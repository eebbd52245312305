/*
 * The defaults are no OAID of its own and phone state allowed. An empty subclass, like the one
 * ExampleApp passes, keeps both.
 */
package com.tapsdk.tapad;

import com.tapsdk.tapad.internal.annotation.KeepForSdk;

/**
 * Lets the media decide what the SDK may collect; override only what differs from the defaults.
 */
@KeepForSdk
public abstract class TapAdCustomController {

    /**
     * The OAID the media got itself, or null.
     */
    public String getDevOaid() {
        return null;
    }

    /**
     * Whether the SDK may use phone state (and collect the GAID).
     */
    public boolean isCanUsePhoneState() {
        return true;
    }
}
