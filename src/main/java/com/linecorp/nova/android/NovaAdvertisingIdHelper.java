/*
 * Reads an advertising identifier string and an enabled flag from a bound service through raw
 * Binder transactions. getBinder binds with BIND_AUTO_CREATE and waits up to 500 ms for
 * onServiceConnected to store the IBinder in the shared static field and release a semaphore;
 * later calls reuse that binder until onServiceDisconnected clears it. Both public methods
 * serialize on one static lock, refuse to run on the main thread, and fall back to an empty string
 * or false on any failure.
 */
package com.linecorp.nova.android;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class NovaAdvertisingIdHelper {

    private static final String TAG = "NovaAdvertisingIdHelper";

    private static final String GOOGLE_GMS_INTENT =
            "com.google.android.gms.ads.identifier.service.START";
    private static final String GOOGLE_GMS_PACKAGE = "com.google.android.gms";
    private static final String AD_INTERFACE_NAME =
            "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";

    /**
     * getBinder is called only from inside blocks synchronized on this lock, so only one bind
     * attempt or transaction runs at a time.
     */
    private static Object lock = new Object();

    /**
     * Written by the connection callbacks; a non-null value lets getBinder skip binding.
     */
    private static IBinder binder = null;

    private static final class AdvertisingConnection implements ServiceConnection {

        /**
         * Starts with no permits, so tryAcquire in getBinder blocks until onServiceConnected
         * releases one.
         */
        private static Semaphore semaphore = new Semaphore(0);

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            binder = iBinder;
            semaphore.release();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            binder = null;
        }

        public Semaphore getSemaphore() {
            return semaphore;
        }
    }

    private static AdvertisingConnection connection = new AdvertisingConnection();

    private static IBinder getBinder(Context context) {

        if (binder != null) {
            return binder;
        }

        Intent intent = new Intent(GOOGLE_GMS_INTENT);
        intent.setPackage(GOOGLE_GMS_PACKAGE);
        try {
            // wait at most 500 ms for the service connection
            if (context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {

                if (connection.getSemaphore() != null) {
                    // Null results when bindService returns false or the service does not connect
                    // within 500 ms; exceptions thrown here, such as an interrupt during the wait,
                    // are printed and also give null.
                    if (connection.getSemaphore().tryAcquire(500, TimeUnit.MILLISECONDS)) {
                        return binder;
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }

    public static String getASIdentifier(Context context) {

        synchronized (lock) {
            // must not block the main thread
            if (Looper.myLooper() == Looper.getMainLooper()) {
                return "";
            }

            try {
                if (getBinder(context) == null) {
                    return "";
                }

                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    // The interface token must match AD_INTERFACE_NAME for the remote side to
                    // accept the parcel; readException rethrows any exception the service wrote
                    // into the reply before the result is read.
                    data.writeInterfaceToken(AD_INTERFACE_NAME);
                    getBinder(context).transact(1, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    // Both parcels go back to the pool even when transact or a read throws.
                    reply.recycle();
                    data.recycle();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                return "";
            }
        }
    }

    public static boolean getASIdentifierEnabled(Context context) {

        synchronized (lock) {
            // must not block the main thread
            if (Looper.myLooper() == Looper.getMainLooper()) {
                return false;
            }

            try {
                if (getBinder(context) == null) {
                    return false;
                }

                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(AD_INTERFACE_NAME);
                    data.writeInt(1);
                    getBinder(context).transact(2, data, reply, 0);
                    reply.readException();
                    // Any nonzero int in the reply counts as enabled.
                    return 0 != reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                return false;
            }
        }
    }


}
