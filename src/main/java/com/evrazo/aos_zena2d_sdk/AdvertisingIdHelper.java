/*
 * Fetches the advertising id and the limit-ad-tracking flag by binding to the advertising-id
 * service in the com.google.android.gms package and calling it over raw binder transactions.
 * fetchAdvertisingId binds with the application context. When the connection comes up, a worker
 * thread reads the id, then the flag, hands both to the listener and unbinds. A failed bind, a
 * SecurityException, a null binder or a remote error each end in onAdvertisingIdClientFail
 * instead.
 */
package com.evrazo.aos_zena2d_sdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Reads the advertising id and the limit-tracking flag from the device's advertising-id service
 * over its binder. The listener is answered off the main thread.
 */
class AdvertisingIdHelper {
    /**
     * Action, package and descriptor must match the remote service. The descriptor is written as
     * the interface token of each call, and the two transaction codes pick which remote method
     * runs.
     */
    static final String ACTION = "com.google.android.gms.ads.identifier.service.START";
    static final String PACKAGE = "com.google.android.gms";
    static final String DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";
    static final int TRANSACTION_GET_ID = 1;
    static final int TRANSACTION_IS_LIMIT_AD_TRACKING = 2;

    interface AdvertisingIdListener {
        void onAdvertisingIdClientFinish(AdvertisingIdInfo info);
        void onAdvertisingIdClientFail(Exception exception);
    }

    static class AdvertisingIdInfo {
        private final String id;
        private final boolean limitAdTracking;

        AdvertisingIdInfo(String id, boolean limitAdTracking) {
            this.id = id;
            this.limitAdTracking = limitAdTracking;
        }

        String getId() { return id; }

        boolean isLimitAdTrackingEnabled() { return limitAdTracking; }
    }

    static void fetchAdvertisingId(Context context, final AdvertisingIdListener listener) {
        // Binding and unbinding both go through this one application context, which the unbind in
        // the worker thread needs.
        final Context app = context.getApplicationContext();
        Intent intent = new Intent(ACTION);
        intent.setPackage(PACKAGE);
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, final IBinder binder) {
                final ServiceConnection self = this;
                // onServiceConnected runs on the main thread, so the blocking transactions run on
                // a new thread, and the listener is called on that thread too.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (null == binder) throw new IllegalStateException("no advertising id service");
                            String id = readId(binder);
                            boolean limited = readLimitAdTracking(binder);
                            listener.onAdvertisingIdClientFinish(new AdvertisingIdInfo(id, limited));
                        } catch (Exception e) {
                            listener.onAdvertisingIdClientFail(e);
                        } finally {
                            // Unbinding happens after the listener returns, whether the reads
                            // succeeded or not, so the binder stays valid through both reads.
                            app.unbindService(self);
                        }
                    }
                }, "AdvertisingIdHelper").start();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) { }
        };
        try {
            // A false result means no service matched the intent, so the connection callback will
            // not report anything and the failure is reported here instead.
            if (!app.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
                listener.onAdvertisingIdClientFail(new IllegalStateException("no advertising id service"));
            }
        } catch (SecurityException e) {
            listener.onAdvertisingIdClientFail(e);
        }
    }

    private static String readId(IBinder binder) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            binder.transact(TRANSACTION_GET_ID, data, reply, 0);
            // readException rethrows any exception the service wrote into the reply before the
            // result is read. Reads must follow the order the reply was written in.
            reply.readException();
            return reply.readString();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    private static boolean readLimitAdTracking(IBinder binder) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            // After the token, the call carries one int argument, 1. A nonzero int in the reply
            // means tracking is limited.
            data.writeInt(1);
            binder.transact(TRANSACTION_IS_LIMIT_AD_TRACKING, data, reply, 0);
            reply.readException();
            return 0 != reply.readInt();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
