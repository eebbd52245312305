/*
 * Sends the media's user actions to the core through AdnRuntimeCoreBridge.uploadUserActions. It
 * maps the bridge's answer to the public Callback: success to onSuccess, and failure to onError
 * with the core's code and message.
 */
package com.tapsdk.tapad.internal;

import com.tapsdk.tapad.Callback;
import com.tapsdk.tapad.UserAction;
import com.tapsdk.tapad.internal.runtime.AdnRuntimeCoreBridge;

import java.util.Arrays;

/**
 * Sends the media's user actions to the ad core; the callback hears the answer on the main thread.
 */
public final class WasmUserActionReporter {

    private WasmUserActionReporter() {
    }

    public static void submit(UserAction[] actions, final Callback callback) {
        // A null array is sent as an empty list, so the core is still called and the callback
        // still answers. A null callback means the answer is dropped.
        AdnRuntimeCoreBridge.uploadUserActions(Arrays.asList(actions == null ? new UserAction[0] : actions),
                new AdnRuntimeCoreBridge.Result<Void>() {

                    @Override
                    public void onResult(Void value) {
                        if (callback != null) {
                            callback.onSuccess();
                        }
                    }

                    @Override
                    public void onError(int code, String message) {
                        if (callback != null) {
                            callback.onError(code, message);
                        }
                    }
                });
    }
}
