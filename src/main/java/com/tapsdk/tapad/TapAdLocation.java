/*
 * Carries one position fix as three immutable doubles, stored exactly as passed with no range
 * checks, and prints them in a TapAdLocation{latitude=..., longitude=..., accuracy=...} form.
 */
package com.tapsdk.tapad;

import com.tapsdk.tapad.internal.annotation.KeepForSdk;

@KeepForSdk
public class TapAdLocation {
    public final double latitude;
    public final double longitude;
    public final double accuracy;

    public TapAdLocation(double latitude, double longitude, double accuracy) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.accuracy = accuracy;
    }

    @Override
    public String toString() {
        return "TapAdLocation{" +
                "latitude=" + latitude +
                ", longitude=" + longitude +
                ", accuracy=" + accuracy +
                '}';
    }
}
