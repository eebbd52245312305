/*
 * A checked exception that carries a numeric code beside its message. AdnRuntimeCoreBridge passes
 * both to the caller's onError.
 */
package com.tapsdk.tapad.internal.runtime;

import com.tapsdk.tapad.constants.ErrorCodeEnum;

/**
 * A refusal by the ad core, with its code and message.
 */
public class AdCoreException extends Exception {

    public final int code;

    public AdCoreException(int code, String message) {
        super(message);
        this.code = code;
    }

    /**
     * Takes both the code and the message from the ErrorCodeEnum entry.
     */
    public AdCoreException(ErrorCodeEnum error) {
        this(error.getCode(), error.getDesc());
    }
}
