// Stand-in base for a bound identifier service on the device (see AdvertisingIdService,
// MsaIdService): its binder answers one transaction with an identifier it generated.
package oaidproviders;

import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.UUID;

/**
 * Answers only its one transaction code, with a random ID made per instance, not a device's
 * persistent identifier.
 */
public abstract class IdBinder extends Binder {

    public final String id = UUID.randomUUID().toString();
    private final String descriptor;
    private final int code;

    protected IdBinder(String descriptor, int code) {
        this.descriptor = descriptor;
        this.code = code;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code != this.code) {
            return super.onTransact(code, data, reply, flags);
        }
        data.enforceInterface(descriptor);
        reply.writeNoException();
        reply.writeString(id);
        return true;
    }
}
