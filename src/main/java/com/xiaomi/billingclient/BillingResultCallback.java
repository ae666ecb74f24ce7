/*
 * Receives billing results from the remote service. The service holds a binder for a
 * BillingResultCallbackStub subclass and calls into it. onTransact unpacks each incoming
 * transaction into onResponse or onBillingResult. The stub registers itself under its descriptor
 * at construction.
 */
package com.xiaomi.billingclient;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface BillingResultCallback extends IInterface {

    public abstract class BillingResultCallbackStub extends Binder implements BillingResultCallback {
        public BillingResultCallbackStub() {
            // attachInterface makes queryLocalInterface with this descriptor return this object
            // within the same process.
            attachInterface(this, "com.xiaomi.billingclient.IBillingResultCallback");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Code 1 carries one string for onResponse; code 2 carries an int and then a string
            // for onBillingResult. For example, a code 2 parcel holding 0 and "ok" calls
            // onBillingResult(0, "ok").
            if (code != 1) {
                if (code != 2) {
                    // Interface descriptor query
                    if (code != INTERFACE_TRANSACTION) {
                        // Unknown codes fall back to Binder's default handling, which returns
                        // false for codes it does not recognise.
                        return super.onTransact(code, data, reply, flags);
                    }
                    reply.writeString("com.xiaomi.billingclient.IBillingResultCallback");
                    return true;
                }
                // enforceInterface throws a SecurityException on a token mismatch, before any
                // argument is read.
                data.enforceInterface("com.xiaomi.billingclient.IBillingResultCallback");
                onBillingResult(data.readInt(), data.readString());
                // Writes a clean exception header even though the callback returns nothing, so a
                // caller's readException succeeds.
                reply.writeNoException();
                return true;
            }
            data.enforceInterface("com.xiaomi.billingclient.IBillingResultCallback");
            onResponse(data.readString());
            reply.writeNoException();
            return true;
        }
    }

    void onBillingResult(int responseCode, String debugMessage) throws RemoteException;

    void onResponse(String response) throws RemoteException;
}
