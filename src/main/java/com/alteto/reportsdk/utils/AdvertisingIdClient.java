/*
 * Gets the advertising id by binding to the Play services identifier service and making one raw
 * binder call on it. The package lookup throws first where Play services is not installed.
 * bindService starts the connection, and its callback hands the binder to the calling thread
 * through a one-slot queue that the thread waits on. The reply parcel yields the id string, and
 * both parcels and the binding are released whatever happens.
 */
package com.alteto.reportsdk.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Parcel;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * Asks Google Play services for the advertising id. Call it off the main thread; it throws where Play services
 * are absent.
 */
public class AdvertisingIdClient {
    private static final String GMS = "com.google.android.gms";

    public static String getGoogleAdId(Context context) throws Exception {
        context.getPackageManager().getPackageInfo(GMS, 0);
        // Capacity one, and offer never blocks the callback; a binder offered while one is already
        // queued is dropped.
        final LinkedBlockingQueue<IBinder> binders = new LinkedBlockingQueue<>(1);
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                binders.offer(service);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START").setPackage(GMS);
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            throw new IllegalStateException("Google Play services unavailable");
        }
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
            // take blocks until onServiceConnected runs, and that callback is delivered on the
            // main thread, so calling this method there would wait forever.
            binders.take().transact(1, data, reply, 0);
            reply.readException();
            return reply.readString();
        } finally {
            data.recycle();
            reply.recycle();
            context.unbindService(connection);
        }
    }
}
