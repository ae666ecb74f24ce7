package com.xiaomi.billingclient.impl;

import android.os.RemoteException;

import com.xiaomi.billingclient.BillingResultCallback;
import com.xiaomi.billingclient.api.BillingClient;

/**
 * Stand-in for the store app's account service (the store is not part of this project): there is
 * no store account to sign in with, so both calls answer "not signed in" and the page gets
 * {"result": false}.
 */
public class AccountService {

    /**
     * Always answers SERVICE_UNAVAILABLE. It throws no RemoteException itself, but the callback it
     * calls may.
     */
    public void login(BillingResultCallback callback) throws RemoteException {
        callback.onBillingResult(BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE, "no store account service");
    }

    /**
     * Same answer as login; no silent sign-in is attempted.
     */
    public void silentLogin(BillingResultCallback callback) throws RemoteException {
        callback.onBillingResult(BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE, "no store account service");
    }
}
