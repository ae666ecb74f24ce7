// Stand-in for the Xiaomi store app's (GetApps, com.xiaomi.mipicks) billing service, which the billing
// client binds under com.xiaomi.global.payment.BIND_SERVICE. A plain store with its own product list
// and no Xiaomi servers behind it; its binder speaks the client's IBillingManager transactions. A
// payment (PaymentActivity) is cancelled by the player unless a test's own call sets payNext.
package com.xiaomi.mipicks;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;

import com.xiaomi.billingclient.config.UrlConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BillingService extends Service {
    static final String MANAGER = "com.xiaomi.billingclient.IBillingManager";
    static final String CALLBACK = "com.xiaomi.billingclient.IBillingResultCallback";
    /** The plugin version the store reports: it pays through its payment screen and serves float config. */
    public static final int PLUGIN_VERSION = 121;

    /** The store's in-app products for the game: sku, title, price in micros, currency. */
    static final String[][] PRODUCTS = {
            {"gems_100", "100 gems", "990000", "USD"},
            {"crystal_pack_7", "7 crystals", "4990000", "USD"}};

    /** Set by a test: the next payment goes through. Otherwise the player cancels. */
    public static boolean payNext;

    /** Paid purchases not consumed yet, as the store hands them to the client. */
    public static final List<JSONObject> owned = new ArrayList<>();

    @Override
    public IBinder onBind(Intent intent) {
        return new Manager();
    }

    static JSONObject product(String sku) throws JSONException {
        for (String[] p : PRODUCTS) {
            if (p[0].equals(sku)) {
                return new JSONObject().put("sku", p[0]).put("type", "inapp").put("title", p[1])
                        .put("price", Long.parseLong(p[2]) / 1e6 + " " + p[3])
                        .put("priceAmountMicros", p[2]).put("priceCurrencyCode", p[3]);
            }
        }
        return null;
    }

    /** The purchase with this token among the owned ones, or null. */
    static JSONObject ownedPurchase(String token) {
        synchronized (owned) {
            for (JSONObject purchase : owned) {
                if (purchase.optString("purchaseToken").equals(token)) return purchase;
            }
        }
        return null;
    }

    /** The client's IBillingManager, on a plain binder so the client talks to it through its proxy. */
    static final class Manager extends Binder {
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code > 12) return super.onTransact(code, data, reply, flags);
            data.enforceInterface(MANAGER);
            try {
                switch (code) {
                    case 2: // querySkuDetails(skuType, skus, callback)
                        String type = data.readString();
                        List<String> skus = data.createStringArrayList();
                        JSONArray found = new JSONArray();
                        for (String sku : skus) {
                            JSONObject product = product(sku);
                            if (product != null && product.getString("type").equals(type)) found.put(product);
                        }
                        respond(data.readStrongBinder(), new JSONObject().put("skus", found).toString());
                        break;
                    case 4: // consumePurchase(purchaseToken, callback)
                    case 5: // acknowledgePurchase(purchaseToken, callback)
                        JSONObject purchase = ownedPurchase(data.readString());
                        IBinder callback = data.readStrongBinder();
                        if (purchase == null) {
                            fail(callback, 8, "Item not owned");
                        } else {
                            if (code == 4) synchronized (owned) { owned.remove(purchase); }
                            else purchase.put("acknowledged", true);
                            respond(callback, purchase.toString());
                        }
                        break;
                    case 6: // queryPurchases(skuType, callback)
                        data.readString();
                        synchronized (owned) {
                            respond(data.readStrongBinder(), new JSONObject().put("purchases", new JSONArray(owned)).toString());
                        }
                        break;
                    case 8: // getConnectionState(sdkVersion): the plugin version
                        reply.writeNoException();
                        // A fixed version here; the store reports the plugin version it has
                        // installed.
                        reply.writeInt(PLUGIN_VERSION);
                        return true;
                    case 9: // trackEvent(name, data)
                        Log.d("BillingService", "event " + data.readString() + " " + data.readString());
                        break;
                    case 12: // sendNetData(method, url, callback): the store fetches for the client
                        data.readString();
                        String url = data.readString();
                        // Only the float config URL gets an answer here, and the config is fixed;
                        // the store fetches the URL it is given.
                        if (UrlConfig.FLOAT_CONFIG_URL.equals(url)) {
                            respond(data.readStrongBinder(), floatConfig());
                        } else {
                            fail(data.readStrongBinder(), 4, "Not found: " + url);
                        }
                        break;
                    default:
                        return false;
                }
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            reply.writeNoException();
            return true;
        }
    }

    /** The store's cashier for the game: a float ball with its panel and an image pop-up at start. */
    static String floatConfig() throws JSONException {
        JSONObject popup = new JSONObject().put("id", "start-offer").put("popupType", 2).put("popFrequency", 3)
                .put("portraitImage", "https://pay.example/img/start-offer-port.png")
                .put("landscapeImage", "https://pay.example/img/start-offer-land.png");
        return new JSONObject().put("floatingBall", new JSONObject().put("panelUrl", "https://pay.example/h5/panel")
                .put("x", 1).put("y", 0.3)).put("startGamePopup", new JSONArray().put(popup)).toString();
    }

    /** onResponse(response) on the client's IBillingResultCallback. */
    static void respond(IBinder callback, String response) throws RemoteException {
        call(callback, 1, 0, null, response);
    }

    /** onBillingResult(code, message) on the client's IBillingResultCallback. */
    static void fail(IBinder callback, int responseCode, String message) throws RemoteException {
        call(callback, 2, responseCode, message, null);
    }

    private static void call(IBinder callback, int code, int responseCode, String message, String response)
            throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(CALLBACK);
            if (code == 1) {
                data.writeString(response);
            } else {
                data.writeInt(responseCode);
                data.writeString(message);
            }
            callback.transact(code, data, reply, 0);
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
