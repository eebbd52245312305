/*
 * Success half of a listener; failures arrive through the inherited onError(code, message).
 */
package com.tapsdk.tapad;

import com.tapsdk.tapad.internal.CommonListener;
import com.tapsdk.tapad.internal.annotation.KeepForSdk;

/**
 * Result of TapAdManager.uploadUserAction, answered on the main thread.
 */
@KeepForSdk
public interface Callback extends CommonListener {
    void onSuccess();
}
