// Stand-in for the analytics library an app may bundle, which collects the device's OAID: once
// the app starts it, it holds an OAID (here generated); before that, or after stop, none.
package oaidproviders;

import java.util.UUID;

public final class AnalyticsLibrary {

    private static volatile String oaid;

    private AnalyticsLibrary() {
    }

    public static String start() {
        oaid = UUID.randomUUID().toString();
        return oaid;
    }

    public static void stop() {
        oaid = null;
    }

    public static String getOAID() {
        return oaid;
    }
}
