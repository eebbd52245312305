// Stand-in for a host app on the device that exports its OAID through a content provider
// (authority ExpOAIDClient.AUTHORITY, column "oaid"), giving an OAID it generated.
package oaidproviders;

public final class HostAppOaidProvider extends IdProvider {
    public HostAppOaidProvider() {
        super("oaid");
    }
}
