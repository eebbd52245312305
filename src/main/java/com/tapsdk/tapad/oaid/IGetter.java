/*
 * The caller of IOAID.doGet implements this; the answer may come after doGet has returned.
 */
package com.tapsdk.tapad.oaid;

/**
 * Receives the result of IOAID.doGet: the identifier, or the error that stopped it.
 */
public interface IGetter {
    void onOAIDGetComplete(String result);

    void onOAIDGetError(Exception exception);
}
