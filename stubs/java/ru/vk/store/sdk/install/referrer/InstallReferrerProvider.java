// Stand-in for the RuStore app's install referrer service interface (AIDL, not served by the
// registry), written by hand the way the AIDL tool lays it out: Stub for the service side,
// Proxy for a remote binder.
package ru.vk.store.sdk.install.referrer;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface InstallReferrerProvider extends IInterface {

    /** Answers through the callback with the referrer of the app packageName. */
    void getInstallReferrer(String packageName, GetInstallReferrerCallback callback) throws RemoteException;

    abstract class Stub extends Binder implements InstallReferrerProvider {
        private static final String DESCRIPTOR = "ru.vk.store.sdk.install.referrer.InstallReferrerProvider";
        static final int TRANSACTION_getInstallReferrer = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static InstallReferrerProvider asInterface(IBinder binder) {
            if (binder == null) return null;
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof InstallReferrerProvider) return (InstallReferrerProvider) local;
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code != TRANSACTION_getInstallReferrer) return super.onTransact(code, data, reply, flags);
            data.enforceInterface(DESCRIPTOR);
            String packageName = data.readString();
            getInstallReferrer(packageName, GetInstallReferrerCallback.Stub.asInterface(data.readStrongBinder()));
            reply.writeNoException();
            return true;
        }

        private static final class Proxy implements InstallReferrerProvider {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void getInstallReferrer(String packageName, GetInstallReferrerCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(packageName);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    remote.transact(TRANSACTION_getInstallReferrer, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
