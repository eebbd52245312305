// Stand-in for a vivo device's identifier content provider (authority VivoImpl.AUTHORITY, column
// "value"), giving an OAID it generated.
package oaidproviders;

public final class ManufacturerIdProvider extends IdProvider {
    public ManufacturerIdProvider() {
        super("value");
    }
}
