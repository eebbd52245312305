/*
 * Holds three OAID strings, two from providers and one set by the developer, turning null into ""
 * so no getter returns null. Its fields are final. The with methods return a new snapshot that
 * replaces one group and keeps the other.
 */
package com.tapsdk.tapad.internal.oaid;

/**
 * Immutable set of the provider OAIDs (MSA, manufacturer) and the developer's OAID; never null.
 */
public final class OaidSnapshot {

    private final String msaOaid;
    private final String manufacturerOaid;
    private final String developerOaid;

    public OaidSnapshot(String msaOaid, String manufacturerOaid, String developerOaid) {
        this.msaOaid = msaOaid == null ? "" : msaOaid;
        this.manufacturerOaid = manufacturerOaid == null ? "" : manufacturerOaid;
        this.developerOaid = developerOaid == null ? "" : developerOaid;
    }

    public String getMsaOaid() {
        return msaOaid;
    }

    public String getManufacturerOaid() {
        return manufacturerOaid;
    }

    public String getDeveloperOaid() {
        return developerOaid;
    }

    /**
     * Keeps the developer OAID and replaces both provider values.
     */
    public OaidSnapshot withProviderOaids(String msaOaid, String manufacturerOaid) {
        return new OaidSnapshot(msaOaid, manufacturerOaid, developerOaid);
    }

    /**
     * Keeps both provider values and replaces only the developer OAID.
     */
    public OaidSnapshot withDeveloperOaid(String oaid) {
        return new OaidSnapshot(msaOaid, manufacturerOaid, oaid);
    }
}
