/*
 * Error callback shared by the listeners; WasmAdPresenter forwards load errors through it.
 */
package com.tapsdk.tapad.internal;

import com.tapsdk.tapad.internal.annotation.KeepForSdk;

/**
 * The error half every listener shares; code and message come from ErrorCodeEnum or the ad core.
 */
@KeepForSdk
public interface CommonListener {
    void onError(int code, String message);
}
