/*
 * Use it in this order: construct, call startSetup and wait for its listener, then run
 * queryInventory or launchPurchaseFlow, and call dispose at the end. Only one operation runs at a
 * time: startAsync sets asyncInProgress, and each operation's main-thread completion clears it.
 * Worker threads make the blocking service calls and post their results through mainHandler; after
 * dispose, a pending operation no longer calls its listener. The static methods read the inventory
 * stored on MainApp and the SKUs that ProductEditPresenter supplies.
 */
package com.tordabex.in_app_billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;
import com.tordabex.MainApp;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The app's link to the Play billing service (in-app billing API 3): binds the service, queries which of the
 * app's products exist and which the user owns, and runs the purchase flow. Service calls run off the main
 * thread; listeners are called on it. A purchase counts only when the billing service lists it as owned.
 */
public class BillingHelper {
    /**
     * Sent with every service call; setup fails unless the service supports this version for
     * in-app items.
     */
    private static final int API_VERSION = 3;
    private static final String ITEM_TYPE_INAPP = "inapp";

    /**
     * Application context, so the service binding does not hold on to an activity.
     */
    private final Context context;
    /**
     * Posts worker-thread results back to the main looper, where the listeners run and the state
     * flags are changed.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Set when the binding connects and cleared when it drops or on dispose; operations copy it to
     * a local before leaving the main thread.
     */
    private IInAppBillingService service;
    private ServiceConnection serviceConnection;
    /**
     * True only while bindService has succeeded and dispose has not yet unbound.
     */
    private boolean bound;
    /**
     * True only when the service answered isBillingSupported with OK; startAsync refuses to run
     * otherwise.
     */
    private boolean setupDone;
    private boolean disposed;
    /**
     * Allows one operation at a time; for a purchase it stays set from launch until
     * handleActivityResult finishes.
     */
    private boolean asyncInProgress;

    /**
     * Remembered from launchPurchaseFlow until handleActivityResult, to match the result to this
     * purchase; a non-null purchaseListener marks a purchase as pending.
     */
    private int purchaseRequestCode;
    private String purchaseSku;
    private PurchaseFinishedListener purchaseListener;

    public interface IabSetupListener {
        void onSetupFinished(BillingResult result);
    }

    public interface QueryInventoryListener {
        void onInventoryQueried(BillingResult result, Inventory inventory);
    }

    public interface PurchaseFinishedListener {
        void onPurchaseFinished(BillingResult result, Purchase purchase);
    }

    /** Thrown when another billing operation is still running. */
    public static class BillingException extends Exception {
        BillingException(String message) {
            super(message);
        }
    }

    public BillingHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Pass-throughs to the SKU getters of ProductEditPresenter.
     */
    public static String getFirstProductEditSku() {
        return ProductEditPresenter.getEditProductSku();
    }

    public static String getSecondProductEditSku() {
        return ProductEditPresenter.getEditProductSecondarySku();
    }

    /** True when the last queried inventory holds a purchase that removes ads. */
    public static boolean hasPurchase() {
        // Reads only the stored inventory and makes no service call; while no inventory is stored
        // it answers false.
        Inventory inventory = MainApp.getInstance().getBillingManager();
        return inventory != null && (inventory.getPurchase(ProductEditPresenter.getNoAdsSku()) != null
                || inventory.getPurchase(ProductEditPresenter.getNoAdsSecondarySku()) != null);
    }

    /** Binds the billing service; the listener learns whether in-app billing is available. */
    public void startSetup(final IabSetupListener listener) {
        // A helper can be set up once; a second call throws instead of binding twice.
        if (serviceConnection != null) {
            throw new IllegalStateException("Billing helper is already set up.");
        }
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // A connection that arrives after dispose is ignored, and the listener is not
                // called.
                if (disposed) {
                    return;
                }
                service = IInAppBillingService.Stub.asInterface(binder);
                int response;
                try {
                    // This blocking call runs on the main thread, where ServiceConnection
                    // callbacks are delivered.
                    response = service.isBillingSupported(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP);
                } catch (RemoteException e) {
                    // A remote failure is reported like any other non-OK code and leaves setupDone
                    // false.
                    response = BillingResult.REMOTE_ERROR;
                }
                setupDone = response == BillingResult.OK;
                listener.onSetupFinished(new BillingResult(response));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Only the service reference is dropped; setupDone stays true, and startAsync then
                // refuses work because service is null.
                service = null;
            }
        };
        // Android requires service intents to be explicit, so the billing app's package is set on
        // the bind intent.
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        intent.setPackage("com.android.vending");
        bound = context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        // When binding fails at once, the listener hears BILLING_UNAVAILABLE immediately;
        // otherwise it is called later from onServiceConnected.
        if (!bound) {
            listener.onSetupFinished(new BillingResult(BillingResult.BILLING_UNAVAILABLE));
        }
    }

    /** Queries the details of the app's products and the user's purchases. */
    public void queryInventory(final QueryInventoryListener listener) throws BillingException {
        // Throws before any thread starts when the helper is not set up or is busy; after this,
        // asyncInProgress stays true until the posted callback runs.
        startAsync("queryInventory");
        // Copied to a local so the worker keeps using the service as it is now, even if dispose
        // clears the field meanwhile.
        final IInAppBillingService billingService = service;
        new Thread(() -> {
            Inventory inventory = new Inventory();
            BillingResult result = new BillingResult(loadInventory(billingService, inventory));
            // asyncInProgress is cleared even after dispose, but the listener is skipped then.
            mainHandler.post(() -> {
                asyncInProgress = false;
                if (!disposed) {
                    listener.onInventoryQueried(result, inventory);
                }
            });
        }).start();
    }

    /**
     * Starts the service's purchase screen for the product; its result comes back through
     * {@link #handleActivityResult(int, int, Intent)} with the same request code.
     */
    public void launchPurchaseFlow(Activity activity, String sku, String itemType, int requestCode,
                                   PurchaseFinishedListener listener, String extraData) throws BillingException {
        // The busy flag set here is cleared on every early failure below; on success it stays set
        // until handleActivityResult.
        startAsync("launchPurchaseFlow");
        try {
            // getBuyIntent is a blocking call and runs on the caller's thread.
            Bundle buyIntentBundle = service.getBuyIntent(API_VERSION, context.getPackageName(), sku, itemType, extraData);
            // Bundle.getInt returns 0 when the key is missing.
            int response = buyIntentBundle.getInt("RESPONSE_CODE");
            if (response != BillingResult.OK) {
                asyncInProgress = false;
                listener.onPurchaseFinished(new BillingResult(response), null);
                return;
            }
            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            // Stored before the screen starts, so handleActivityResult can match the request code
            // and knows which SKU to look up.
            purchaseRequestCode = requestCode;
            purchaseSku = sku;
            purchaseListener = listener;
            // The three zeros are the flag mask, the flag values and the extra flags; the empty
            // Intent is the fill-in intent.
            activity.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (RemoteException | IntentSender.SendIntentException e) {
            asyncInProgress = false;
            // Cleared because the listener may already have been stored when the send failed;
            // otherwise a later result with the same code would be taken as this purchase's.
            purchaseListener = null;
            listener.onPurchaseFinished(new BillingResult(BillingResult.SEND_INTENT_FAILED), null);
        }
    }

    /**
     * Takes the result of the purchase screen; false when the result belongs to something else. A completed
     * purchase is reported once the billing service lists the product as owned.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other request codes pass through untouched; a matching code with no pending
        // purchase also returns false.
        if (requestCode != purchaseRequestCode || purchaseListener == null) {
            return false;
        }
        final PurchaseFinishedListener listener = purchaseListener;
        // Cleared before anything else, so the same result cannot be handled twice.
        purchaseListener = null;
        // A missing RESPONSE_CODE counts as OK, while a missing data intent counts as a bad
        // response.
        int response = data == null ? BillingResult.BAD_RESPONSE : data.getIntExtra("RESPONSE_CODE", BillingResult.OK);
        // Example: RESULT_CANCELED always gives USER_CANCELED; a result code other than OK or
        // canceled, together with an OK response, becomes BAD_RESPONSE; RESULT_OK keeps the
        // service's code.
        if (resultCode == Activity.RESULT_CANCELED) {
            response = BillingResult.USER_CANCELED;
        } else if (resultCode != Activity.RESULT_OK && response == BillingResult.OK) {
            response = BillingResult.BAD_RESPONSE;
        }
        if (response != BillingResult.OK) {
            asyncInProgress = false;
            listener.onPurchaseFinished(new BillingResult(response), null);
            return true;
        }
        // The purchase handed on is built from the service's list of owned items, not from the
        // extras of the result intent.
        final String sku = purchaseSku;
        final IInAppBillingService billingService = service;
        new Thread(() -> {
            Inventory inventory = new Inventory();
            // If the service dropped meanwhile, the result is REMOTE_ERROR and no purchase is
            // found.
            int result = billingService == null ? BillingResult.REMOTE_ERROR : loadPurchases(billingService, inventory);
            Purchase purchase = inventory.getPurchase(sku);
            // After this step an OK result always comes with a non-null purchase.
            if (result == BillingResult.OK && purchase == null) {
                result = BillingResult.BAD_RESPONSE;
            }
            final int finalResult = result;
            mainHandler.post(() -> {
                asyncInProgress = false;
                if (!disposed) {
                    listener.onPurchaseFinished(new BillingResult(finalResult), purchase);
                }
            });
        }).start();
        return true;
    }

    /** Unbinds the service; the helper cannot be used afterwards. */
    public void dispose() {
        // Set first, so pending callbacks and a late onServiceConnected see it and skip their
        // listeners.
        disposed = true;
        setupDone = false;
        // unbindService is called only when bindService succeeded.
        if (bound) {
            context.unbindService(serviceConnection);
            bound = false;
        }
        service = null;
        purchaseListener = null;
    }

    /**
     * A helper that is not set up throws the unchecked IllegalStateException; a busy helper throws
     * the checked BillingException, which the caller has to handle.
     */
    private void startAsync(String operation) throws BillingException {
        if (disposed || !setupDone || service == null) {
            throw new IllegalStateException("Billing helper is not set up; cannot run " + operation + ".");
        }
        if (asyncInProgress) {
            throw new BillingException("Cannot run " + operation + ": another billing operation is in progress.");
        }
        // Set on the calling thread before any work starts, so a second call made right after is
        // refused.
        asyncInProgress = true;
    }

    private int loadInventory(IInAppBillingService service, Inventory inventory) {
        // Purchases are loaded first; if that fails, no SKU details are requested.
        int response = loadPurchases(service, inventory);
        if (response != BillingResult.OK) {
            return response;
        }
        // The four product SKUs go into one getSkuDetails request.
        ArrayList<String> skus = new ArrayList<>(Arrays.asList(ProductEditPresenter.getNoAdsSku(),
                ProductEditPresenter.getNoAdsSecondarySku(), ProductEditPresenter.getEditProductSku(),
                ProductEditPresenter.getEditProductSecondarySku()));
        Bundle query = new Bundle();
        query.putStringArrayList("ITEM_ID_LIST", skus);
        try {
            Bundle reply = service.getSkuDetails(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP, query);
            response = reply.getInt("RESPONSE_CODE");
            ArrayList<String> details = reply.getStringArrayList("DETAILS_LIST");
            if (response != BillingResult.OK || details == null) {
                // Example: an OK response with a missing list gives BAD_RESPONSE; any non-OK
                // response is returned as it is.
                return response != BillingResult.OK ? response : BillingResult.BAD_RESPONSE;
            }
            for (String json : details) {
                // A malformed JSON entry ends the loop with BAD_RESPONSE, but the entries already
                // added stay in the inventory.
                inventory.addSkuDetails(new SkuDetails(ITEM_TYPE_INAPP, json));
            }
            return BillingResult.OK;
        } catch (RemoteException e) {
            return BillingResult.REMOTE_ERROR;
        } catch (JSONException e) {
            return BillingResult.BAD_RESPONSE;
        }
    }

    private int loadPurchases(IInAppBillingService service, Inventory inventory) {
        try {
            // A null continuation token requests the first page of owned items; this method makes
            // only that one call.
            Bundle reply = service.getPurchases(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP, null);
            int response = reply.getInt("RESPONSE_CODE");
            ArrayList<String> purchases = reply.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            if (response != BillingResult.OK || purchases == null) {
                return response != BillingResult.OK ? response : BillingResult.BAD_RESPONSE;
            }
            for (String data : purchases) {
                // Each entry is parsed as JSON; a parse failure returns BAD_RESPONSE, and the
                // purchases added before it stay in the inventory.
                inventory.addPurchase(new Purchase(data));
            }
            return BillingResult.OK;
        } catch (RemoteException e) {
            return BillingResult.REMOTE_ERROR;
        } catch (JSONException e) {
            return BillingResult.BAD_RESPONSE;
        }
    }
}
