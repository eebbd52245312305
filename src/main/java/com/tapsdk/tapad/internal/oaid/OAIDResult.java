/*
 * Carries the response code of an ExpOAIDClient call: 0 for success, 1 when no provider exists,
 * and 2 when the query gave no value.
 */
package com.tapsdk.tapad.internal.oaid;

/**
 * Outcome of an ExpOAIDClient call: response code 0 is success.
 */
public final class OAIDResult {

    public static final int OK = 0;
    public static final int NO_PROVIDER = 1;
    public static final int QUERY_FAILED = 2;

    private final int responseCode;

    public OAIDResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
