// Stand-in for the advertising-id service of Google Play services: the binder of the bound
// service, giving an advertising ID it generated.
package oaidproviders;

import com.tapsdk.tapad.oaid.impl.GmsImpl;

public final class AdvertisingIdService extends IdBinder {
    public AdvertisingIdService() {
        super(GmsImpl.DESCRIPTOR, GmsImpl.GET_ID);
    }
}
