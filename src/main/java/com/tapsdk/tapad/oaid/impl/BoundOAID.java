/*
 * Base for providers reached through a bound service. A subclass supplies the intent, the
 * interface descriptor and the transaction code. doGet binds the service, and the connection
 * callback reads the reply, unbinds and then reports. The answer comes after doGet returns, on the
 * thread that delivers service connections. A bind that throws or is refused is reported at once.
 */
package com.tapsdk.tapad.oaid.impl;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Parcel;

import com.tapsdk.tapad.oaid.IGetter;
import com.tapsdk.tapad.oaid.IOAID;

/**
 * Binds an identifier service and asks its binder for the identifier in one transaction (interface
 * token in; exception status and the identifier string out), then unbinds.
 */
abstract class BoundOAID implements IOAID {

    private final Context context;
    private final Intent intent;
    private final String descriptor;
    private final int code;

    BoundOAID(Context context, Intent intent, String descriptor, int code) {
        this.context = context;
        this.intent = intent;
        this.descriptor = descriptor;
        this.code = code;
    }

    @Override
    public boolean supported() {
        return context != null;
    }

    @Override
    public void doGet(final IGetter getter) {
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                String id;
                try {
                    id = read(service);
                } catch (Exception e) {
                    getter.onOAIDGetError(e);
                    return;
                } finally {
                    // The unbind is in finally, so the service is released whether read succeeds
                    // or throws, and always before the getter runs.
                    context.unbindService(this);
                }
                getter.onOAIDGetComplete(id);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        boolean bound;
        try {
            bound = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        } catch (SecurityException e) {
            getter.onOAIDGetError(e);
            return;
        }
        // When bindService answers false no connection callback follows, so the error must be
        // reported here.
        if (!bound) {
            getter.onOAIDGetError(new IllegalStateException("no service for " + intent));
        }
    }

    private String read(IBinder service) throws Exception {
        if (service == null) {
            throw new IllegalStateException("no service for " + intent);
        }
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(descriptor);
            service.transact(code, data, reply, 0);
            // readException rethrows an exception the service wrote into the reply, so a failure
            // on the service side reaches onOAIDGetError.
            reply.readException();
            return reply.readString();
        } finally {
            data.recycle();
            reply.recycle();
        }
    }
}
