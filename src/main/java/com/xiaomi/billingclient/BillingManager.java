/*
 * Defines the client side of a cross-process billing service. Callers hold a BillingManager, and
 * BillingManagerProxy turns each call into one Binder transaction on the wrapped remote binder.
 * Every proxy method follows the same sequence: obtain request and reply parcels, write the
 * interface token, write the arguments in a fixed order, transact synchronously, rethrow any
 * exception the service put in the reply, then recycle both parcels. Methods that take a
 * BillingResultCallback send it as a binder the service can call. Only getConnectionState reads a
 * value back from the reply.
 */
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

    /**
     * Abstract Binder base that declares BillingManager. It adds no members beyond nesting the
     * proxy, so a concrete subclass must supply every BillingManager method.
     */
    public abstract class BillingManagerStub extends Binder implements BillingManager {

        public static class BillingManagerProxy implements BillingManager {

            /**
             * Every transaction goes through this service binder. The field is public and not
             * final, so assigning it redirects all later calls.
             */
            public IBinder remote;

            /**
             * The binder is not checked here; a null one fails with a NullPointerException only
             * when a method first calls transact.
             */
            public BillingManagerProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                // Returns the service's binder rather than the proxy, so the framework sees the
                // real remote object.
                return this.remote;
            }

            @Override
            public void setScreenOrientation(int orientation) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The token must be written first. The receiving side checks it with
                    // enforceInterface and rejects a mismatch, as BillingResultCallbackStub does
                    // with its own descriptor.
                    data.writeInterfaceToken("com.xiaomi.billingclient.IBillingManager");
                    data.writeInt(orientation);
                    // Flag 0 makes this a blocking two-way call: the calling thread waits until
                    // the service returns, so a call on the main thread holds that thread for the
                    // whole round trip.
                    this.remote.transact(1, data, reply, 0);
                    // Rethrows an exception the service recorded in the reply header; without this
                    // line a remote failure would go unnoticed.
                    reply.readException();
                } finally {
                    // Recycling in finally returns both parcels to the pool even when transact or
                    // readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void registerCallback(BillingResultCallback billingResultCallback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.xiaomi.billingclient.IBillingManager");
                    // The cast requires the callback to be a BillingResultCallbackStub or null.
                    // Any other implementation throws a ClassCastException before anything is
                    // sent. The stub is itself a Binder, so the service receives a handle it can
                    // call back on.
                    data.writeStrongBinder((BillingResultCallbackStub) billingResultCallback);
                    this.remote.transact(11, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void queryPurchases(String skuType, BillingResultCallback billingResultCallback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.xiaomi.billingclient.IBillingManager");
                    // Arguments are written in the order the receiving side reads them: the type
                    // string, then the callback binder. Swapping them would make the request parse
                    // wrongly.
                    data.writeString(skuType);
                    data.writeStrongBinder((BillingResultCallbackStub) billingResultCallback);
                    this.remote.transact(6, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void querySkuDetails(String skuType, List<String> skuList, BillingResultCallback billingResultCallback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.xiaomi.billingclient.IBillingManager");
                    data.writeString(skuType);
                    // writeStringList writes the element count and then each string; a null list
                    // is written as count -1.
                    data.writeStringList(skuList);
                    data.writeStrongBinder((BillingResultCallbackStub) billingResultCallback);
                    this.remote.transact(2, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void launchPayment(String sku, String obfuscatedAccountId, String obfuscatedProfileId, BillingResultCallback billingResultCallback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.xiaomi.billingclient.IBillingManager");
                    // Three strings and then the callback; writeString accepts null, which arrives
                    // as a null string.
                    data.writeString(sku);
                    data.writeString(obfuscatedAccountId);
                    data.writeString(obfuscatedProfileId);
                    data.writeStrongBinder((BillingResultCallbackStub) billingResultCallback);
                    this.remote.transact(3, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getConnectionState(int sdkVersionCode) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.xiaomi.billingclient.IBillingManager");
                    data.writeInt(sdkVersionCode);
                    this.remote.transact(8, data, reply, 0);
                    reply.readException();
                    // The int is read only after readException because the reply holds the
                    // exception header first and the result after it. The meaning of the returned
                    // state is set by the service.
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setWebHookUrl(String webHookUrl) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.xiaomi.billingclient.IBillingManager");
                    // Nothing comes back, so success shows only as the absence of an exception
                    // from readException.
                    data.writeString(webHookUrl);
                    this.remote.transact(7, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void consumePurchase(String purchaseToken, BillingResultCallback billingResultCallback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.xiaomi.billingclient.IBillingManager");
                    data.writeString(purchaseToken);
                    data.writeStrongBinder((BillingResultCallbackStub) billingResultCallback);
                    // Consume and acknowledge send the same payload shape and differ only in
                    // transaction code, so the code alone tells the service which action to take.
                    this.remote.transact(4, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void acknowledgePurchase(String purchaseToken, BillingResultCallback billingResultCallback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.xiaomi.billingclient.IBillingManager");
                    data.writeString(purchaseToken);
                    data.writeStrongBinder((BillingResultCallbackStub) billingResultCallback);
                    this.remote.transact(5, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void unregisterCallback(BillingResultCallback billingResultCallback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.xiaomi.billingclient.IBillingManager");
                    data.writeStrongBinder((BillingResultCallbackStub) billingResultCallback);
                    // The callback travels as the same Binder object given to registerCallback, so
                    // both requests carry the same binder identity.
                    this.remote.transact(10, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void trackEvent(String eventName, String eventData) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.xiaomi.billingclient.IBillingManager");
                    data.writeString(eventName);
                    data.writeString(eventData);
                    // No callback is attached; the two strings are the whole payload.
                    this.remote.transact(9, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void sendNetData(String method, String url, BillingResultCallback billingResultCallback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.xiaomi.billingclient.IBillingManager");
                    data.writeString(method);
                    data.writeString(url);
                    // A null callback is written as a null binder, so this request can go out
                    // without a result receiver.
                    data.writeStrongBinder(billingResultCallback != null ? (BillingResultCallbackStub) billingResultCallback : null);
                    this.remote.transact(12, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    /**
     * Declaration order here does not follow the transaction codes. The numbers exist only in the
     * proxy methods, so reordering these declarations changes nothing on the wire.
     */
    void setWebHookUrl(String webHookUrl) throws RemoteException;

    void queryPurchases(String skuType, BillingResultCallback billingResultCallback) throws RemoteException;

    void launchPayment(String sku, String obfuscatedAccountId, String obfuscatedProfileId, BillingResultCallback billingResultCallback) throws RemoteException;

    int getConnectionState(int sdkVersionCode) throws RemoteException;

    void sendNetData(String method, String url, BillingResultCallback billingResultCallback) throws RemoteException;

    void consumePurchase(String purchaseToken, BillingResultCallback billingResultCallback) throws RemoteException;

    void acknowledgePurchase(String purchaseToken, BillingResultCallback billingResultCallback) throws RemoteException;

    void querySkuDetails(String skuType, List<String> skuList, BillingResultCallback billingResultCallback) throws RemoteException;

    void registerCallback(BillingResultCallback billingResultCallback) throws RemoteException;

    void setScreenOrientation(int orientation) throws RemoteException;

    void trackEvent(String eventName, String eventData) throws RemoteException;

    void unregisterCallback(BillingResultCallback billingResultCallback) throws RemoteException;
}
