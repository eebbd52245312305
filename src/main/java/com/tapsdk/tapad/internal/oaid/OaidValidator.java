/*
 * Each OAID source here passes raw values through sanitize before caching them.
 */
package com.tapsdk.tapad.internal.oaid;

/**
 * Normalises identifiers: trimmed, and "" for null, blank or all-zero values (such as
 * 00000000-0000-0000-0000-000000000000, what a provider gives when tracking is limited).
 */
public final class OaidValidator {

    private OaidValidator() {
    }

    public static String sanitize(String oaid) {
        if (oaid == null) {
            return "";
        }
        String trimmed = oaid.trim();
        // Any character other than '0' or '-' keeps the value. " 0000-00 " trims to "0000-00" and
        // gives "", while "0a-00" comes back unchanged. Empty or blank input has no characters to
        // test and gives "".
        for (int i = 0; i < trimmed.length(); i++) {
            char c = trimmed.charAt(i);
            if (c != '0' && c != '-') {
                return trimmed;
            }
        }
        return "";
    }
}
