package com.xiaomi.billingclient;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.xiaomi.billingclient.BillingResultCallback.BillingResultCallbackStub;

import java.util.List;

/**
 * Binder interface for the remote billing service. Each proxy method sends a fixed transaction
 * code that must match the service side: setScreenOrientation 1, querySkuDetails 2, launchPayment 3,
 * consumePurchase 4, acknowledgePurchase 5, queryPurchases 6, setWebHookUrl 7,
 * getConnectionState 8, trackEvent 9, unregisterCallback 10, registerCallback 11,
 * sendNetData 12.
 */
public interface BillingManager extends IInterface {

    public abstract class BillingManagerStub extends Binder implements BillingManager {

        public static final int NO_TRANSACTION;

        /**
         * Client-side proxy that turns each call into a synchronous transact on the held binder,
         * using flag 0, so the caller blocks until the service replies.
         */
        public static class BillingManagerProxy implements BillingManager {

            public IBinder remote;

            public BillingManagerProxy(IBinder iBinder) {
                this.remote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public void setScreenOrientation(int i) throws RemoteException {
                // One parcel carries the request and the other receives the reply. Both come from
                // the platform pool and are handed back in the finally block even if transact or
                // readException throws.
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    // The interface token has to be written first, because the receiving stub
                    // checks it before reading any arguments.
                    obtain.writeInterfaceToken("com.xiaomi.billingclient.IBillingManager");
                    obtain.writeInt(i);
                    if (!this.remote.transact(1, obtain, obtain2, 0)) {
                        int noTransaction = BillingManagerStub.NO_TRANSACTION;
                    }
                    // A service-side exception is rethrown here. Without this call, a remote
                    // failure would pass silently.
                    obtain2.readException();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override
            public void registerCallback(BillingResultCallback billingResultCallback) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.xiaomi.billingclient.IBillingManager");
                    // The cast requires the callback to be a BillingResultCallbackStub. Any other
                    // BillingResultCallback implementation throws ClassCastException before
                    // anything is sent.
                    obtain.writeStrongBinder((BillingResultCallbackStub) billingResultCallback);
                    if (!this.remote.transact(11, obtain, obtain2, 0)) {
                        int noTransaction = BillingManagerStub.NO_TRANSACTION;
                    }
                    obtain2.readException();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override
            public void queryPurchases(String str, BillingResultCallback billingResultCallback) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.xiaomi.billingclient.IBillingManager");
                    // The service reads the arguments in this order: the string first, then the
                    // callback binder.
                    obtain.writeString(str);
                    obtain.writeStrongBinder((BillingResultCallbackStub) billingResultCallback);
                    if (!this.remote.transact(6, obtain, obtain2, 0)) {
                        int noTransaction = BillingManagerStub.NO_TRANSACTION;
                    }
                    obtain2.readException();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override
            public void querySkuDetails(String str, List<String> list, BillingResultCallback billingResultCallback) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.xiaomi.billingclient.IBillingManager");
                    obtain.writeString(str);
                    // The list is written after the leading string and before the callback binder.
                    // The service reads the same sequence.
                    obtain.writeStringList(list);
                    obtain.writeStrongBinder((BillingResultCallbackStub) billingResultCallback);
                    if (!this.remote.transact(2, obtain, obtain2, 0)) {
                        int noTransaction = BillingManagerStub.NO_TRANSACTION;
                    }
                    obtain2.readException();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override
            public void launchPayment(String str, String str2, String str3, BillingResultCallback billingResultCallback) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.xiaomi.billingclient.IBillingManager");
                    // The three strings are written in parameter order and must stay in that order
                    // to match the service.
                    obtain.writeString(str);
                    obtain.writeString(str2);
                    obtain.writeString(str3);
                    obtain.writeStrongBinder((BillingResultCallbackStub) billingResultCallback);
                    if (!this.remote.transact(3, obtain, obtain2, 0)) {
                        int noTransaction = BillingManagerStub.NO_TRANSACTION;
                    }
                    obtain2.readException();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override
            public int getConnectionState(int i) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.xiaomi.billingclient.IBillingManager");
                    obtain.writeInt(i);
                    // This is the only proxy call that reads a value back, and it reads it only
                    // after checking for a remote exception.
                    if (!this.remote.transact(8, obtain, obtain2, 0)) {
                        int noTransaction = BillingManagerStub.NO_TRANSACTION;
                    }
                    obtain2.readException();
                    return obtain2.readInt();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override
            public void setWebHookUrl(String str) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.xiaomi.billingclient.IBillingManager");
                    obtain.writeString(str);
                    if (!this.remote.transact(7, obtain, obtain2, 0)) {
                        int noTransaction = BillingManagerStub.NO_TRANSACTION;
                    }
                    obtain2.readException();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override
            public void consumePurchase(String str, BillingResultCallback billingResultCallback) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.xiaomi.billingclient.IBillingManager");
                    obtain.writeString(str);
                    obtain.writeStrongBinder((BillingResultCallbackStub) billingResultCallback);
                    if (!this.remote.transact(4, obtain, obtain2, 0)) {
                        int noTransaction = BillingManagerStub.NO_TRANSACTION;
                    }
                    obtain2.readException();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override
            public void acknowledgePurchase(String str, BillingResultCallback billingResultCallback) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.xiaomi.billingclient.IBillingManager");
                    obtain.writeString(str);
                    obtain.writeStrongBinder((BillingResultCallbackStub) billingResultCallback);
                    if (!this.remote.transact(5, obtain, obtain2, 0)) {
                        int noTransaction = BillingManagerStub.NO_TRANSACTION;
                    }
                    obtain2.readException();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override
            public void unregisterCallback(BillingResultCallback billingResultCallback) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.xiaomi.billingclient.IBillingManager");
                    // The binder sent here must be the same stub object that was registered, so
                    // the service can match it.
                    obtain.writeStrongBinder((BillingResultCallbackStub) billingResultCallback);
                    if (!this.remote.transact(10, obtain, obtain2, 0)) {
                        int noTransaction = BillingManagerStub.NO_TRANSACTION;
                    }
                    obtain2.readException();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override
            public void trackEvent(String str, String str2) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.xiaomi.billingclient.IBillingManager");
                    // The two strings go in parameter order, with no callback attached.
                    obtain.writeString(str);
                    obtain.writeString(str2);
                    if (!this.remote.transact(9, obtain, obtain2, 0)) {
                        int noTransaction = BillingManagerStub.NO_TRANSACTION;
                    }
                    obtain2.readException();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override
            public void sendNetData(String str, String str2, BillingResultCallback billingResultCallback) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.xiaomi.billingclient.IBillingManager");
                    obtain.writeString(str);
                    obtain.writeString(str2);
                    // Only this method accepts a null callback; writeStrongBinder then writes a
                    // null binder. The other callback methods cast without checking for null.
                    obtain.writeStrongBinder(billingResultCallback != null ? (BillingResultCallbackStub) billingResultCallback : null);
                    if (!this.remote.transact(12, obtain, obtain2, 0)) {
                        int noTransaction = BillingManagerStub.NO_TRANSACTION;
                    }
                    obtain2.readException();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }
        }

        static {
            // NO_TRANSACTION is always zero.
            int i = 0;
            NO_TRANSACTION = i;
        }
    }

    void setWebHookUrl(String str) throws RemoteException;

    void queryPurchases(String str, BillingResultCallback billingResultCallback) throws RemoteException;

    void launchPayment(String str, String str2, String str3, BillingResultCallback billingResultCallback) throws RemoteException;

    int getConnectionState(int i) throws RemoteException;

    void sendNetData(String str, String str2, BillingResultCallback billingResultCallback) throws RemoteException;

    void consumePurchase(String str, BillingResultCallback billingResultCallback) throws RemoteException;

    void acknowledgePurchase(String str, BillingResultCallback billingResultCallback) throws RemoteException;

    void querySkuDetails(String str, List<String> list, BillingResultCallback billingResultCallback) throws RemoteException;

    void registerCallback(BillingResultCallback billingResultCallback) throws RemoteException;

    void setScreenOrientation(int i) throws RemoteException;

    void trackEvent(String str, String str2) throws RemoteException;

    void unregisterCallback(BillingResultCallback billingResultCallback) throws RemoteException;
}
