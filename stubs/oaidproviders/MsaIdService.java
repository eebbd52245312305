// Stand-in for the device's MSA identifier service: the binder of the bound service, giving an
// OAID it generated.
package oaidproviders;

import com.tapsdk.tapad.oaid.impl.MsaImpl;

public final class MsaIdService extends IdBinder {
    public MsaIdService() {
        super(MsaImpl.DESCRIPTOR, MsaImpl.GET_OAID);
    }
}
