/*
 * One identifier source: check supported, then doGet reports through IGetter.
 */
package com.tapsdk.tapad.oaid;

/**
 * A client of one identifier provider.
 */
public interface IOAID {
    boolean supported();

    void doGet(IGetter getter);
}
