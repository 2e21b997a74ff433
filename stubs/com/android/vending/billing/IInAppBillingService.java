// Stands in for the Play Store's in-app billing service (com.android.vending.billing.IInAppBillingService, API 3),
// which the app binds to through the BIND intent. Not served here, so this plain stand-in answers "unpaid": billing
// is supported, products are listed as asked for, nobody owns anything, and a purchase flow ends without payment
// (user cancelled). Only a test's own call to Stub.setPurchasedForTest may mark a product as owned.
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

public interface IInAppBillingService extends IInterface {

    int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

    Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
            throws RemoteException;

    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
            throws RemoteException;

    abstract class Stub extends Binder implements IInAppBillingService {
        private static final int RESULT_OK = 0;
        private static final int RESULT_USER_CANCELED = 1;
        private static final int RESULT_ITEM_ALREADY_OWNED = 7;

        private static final Set<String> purchased = new LinkedHashSet<>();

        /** The service behind any binder: there is one stand-in service in the process. */
        public static IInAppBillingService asInterface(IBinder binder) {
            // This ignores the binder and always returns the one in-process service, whereas the
            // real Stub.asInterface wraps a remote binder in a proxy.
            return SERVICE;
        }

        /** For tests only: marks a product as owned (true) or not (false). */
        public static synchronized void setPurchasedForTest(String sku, boolean owned) {
            if (owned) {
                purchased.add(sku);
            } else {
                purchased.remove(sku);
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static final Stub SERVICE = new Stub() {
            @Override
            public int isBillingSupported(int apiVersion, String packageName, String type) {
                return RESULT_OK;
            }

            @Override
            public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
                ArrayList<String> details = new ArrayList<>();
                ArrayList<String> skus = skusBundle.getStringArrayList("ITEM_ID_LIST");
                if (skus != null) {
                    for (String sku : skus) {
                        // The title echoes the product id, and price and description stay empty,
                        // whereas Play fills these from the store listing.
                        details.add(json("productId", sku, "type", type, "title", sku, "description", "", "price", ""));
                    }
                }
                Bundle reply = new Bundle();
                reply.putInt("RESPONSE_CODE", RESULT_OK);
                reply.putStringArrayList("DETAILS_LIST", details);
                return reply;
            }

            @Override
            public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
                Bundle reply = new Bundle();
                synchronized (Stub.class) {
                    // No BUY_INTENT is ever returned. The real service answers 0 with a
                    // PendingIntent for the purchase screen, but here the answer is 7 for an owned
                    // product and 1 otherwise.
                    reply.putInt("RESPONSE_CODE", purchased.contains(sku) ? RESULT_ITEM_ALREADY_OWNED : RESULT_USER_CANCELED);
                }
                return reply;
            }

            @Override
            public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
                ArrayList<String> data = new ArrayList<>();
                synchronized (Stub.class) {
                    for (String sku : purchased) {
                        data.add(json("productId", sku, "packageName", packageName, "purchaseState", "0"));
                    }
                }
                Bundle reply = new Bundle();
                reply.putInt("RESPONSE_CODE", RESULT_OK);
                // Only the data list is filled. The real reply also carries
                // INAPP_PURCHASE_ITEM_LIST and INAPP_DATA_SIGNATURE_LIST.
                reply.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
                return reply;
            }
        };

        private static String json(String... pairs) {
            JSONObject o = new JSONObject();
            try {
                for (int i = 0; i < pairs.length; i += 2) {
                    o.put(pairs[i], pairs[i + 1]);
                }
            } catch (JSONException e) {
                throw new IllegalArgumentException(e);
            }
            return o.toString();
        }
    }
}
