/*
 * Drives runtime permission requests for calling, invoice storage and the camera, and acts on
 * their results. The request methods run the action at once when the permission is held, show a
 * rationale PermissionFragment when the system advises it, and otherwise ask the system directly.
 * The show methods display the rationale dialog outright. Each flow has a request code, and
 * onRequestPermissionsResult, which the activity must forward results to, maps that code back to
 * its action, casting the activity to the type that flow needs.
 */
package com.tordabex.util;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import com.Magento.MobileAssistant.R;
import com.tordabex.MainApp;
import com.tordabex.OnePaneActivity;
import com.tordabex.ParentActivity;
import com.tordabex.TwoPaneActivity;
import com.tordabex.base.detail.DetailFragment;
import com.tordabex.connection.ConnectionConfigActivity;
import com.tordabex.orders.detail.OrderDetailsFragment;
import com.tordabex.orders.details.tabs.tracking.scanner.ScannerActivity;
import com.tordabex.permission.CallPhonePermissionFragment;
import com.tordabex.permission.CameraBarcodePermissionFragment;
import com.tordabex.permission.CameraQrCodePermissionFragment;
import com.tordabex.permission.PermissionFragment;
import com.tordabex.permission.WriteStoragePermissionFragment;
import com.tordabex.preferences.PreferencesActivity;

public class PermissionHelper {

    /**
     * Only the first result is read, which fits requests for one permission. Codes 100 to 105 and
     * 111 map to actions, and others are ignored. A denial shows a toast only for the QR-code
     * camera request; other denials do nothing.
     */
    public static void onRequestPermissionsResult(
            int requestCode, @NonNull int[] grantResults, Activity activity) {


        if (grantResults.length >= 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            switch (requestCode) {
                case 104: // accounts
                    ((PreferencesActivity) activity).getInAppFragment().purchase();
                    break;
                case 101: // camera for barcode scan
                    showBarcodeProducts(activity);
                    break;
                // The QR-code camera grant requires a ConnectionConfigActivity, which this cast
                // assumes.
                case 100: // camera for QR code
                    ((ConnectionConfigActivity) activity).scanQrCode();
                    break;
                case 103: // call phone
                    // A call-phone grant retries the call on the current detail fragment.
                    refreshCameraFragment(activity);
                    break;
                case 102: // storage for invoice
                    printOrderInvoice((FragmentActivity) activity);
                    break;
                case 105: // camera for order products pickup
                    startOrderPickupScanner(activity);
                    break;
                case 111: // refresh screen
                    ((ParentActivity) activity).reloadFragment();
                    break;
            }
        } else {
            if (100 == requestCode) {
                Toast.makeText(activity,
                        R.string.permission_camera_denied_on_qr_code, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * The activity type follows the pane mode: OnePaneActivity with one pane, TwoPaneActivity with
     * two, and a wrong type throws ClassCastException.
     */
    private static void refreshCameraFragment(Activity activity) {

        DetailFragment currentDetailFragment;
        if (!MainApp.getInstance().isTwoPane()) {
            // In one-pane mode loadConnection returns the detail fragment itself; in two-pane mode
            // it returns a tag that is looked up in the fragment manager.
            currentDetailFragment = (DetailFragment) ((OnePaneActivity) activity).loadConnection();
        } else {
            currentDetailFragment = (DetailFragment)
                    ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag(((TwoPaneActivity) activity).loadConnection());
        }
        // If no detail fragment is found, no call is placed.
        if (currentDetailFragment != null)
            currentDetailFragment.callCustomer();
    }

    /**
     * There are three outcomes. If the permission is held, the call runs now. If a rationale is
     * advised, CallPhonePermissionFragment is shown and its agree button requests with code 103.
     * Otherwise the system dialog is requested directly with 103.
     */
    public static void requestCallPhone(FragmentActivity activity) {
        if (ContextCompat.checkSelfPermission(activity,
                Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                    Manifest.permission.CALL_PHONE)) {
                showCallPhoneRationale(activity);
            } else {
                ActivityCompat.requestPermissions(activity,
                        new String[]{Manifest.permission.CALL_PHONE},
                        103);
            }
        } else {
            refreshCameraFragment(activity);
        }
    }

    private static void showCallPhoneRationale(FragmentActivity activity) {
        showPermissionFragment("fragment_permission_allow_call_on_phone_field",
                new CallPhonePermissionFragment(),
                103,
                activity);
    }

    /**
     * Shows the dialog without checking whether the camera permission is already held.
     */
    public static void showQrCameraPermission(FragmentActivity activity) {
        showPermissionFragment("fragment_permission_allow_camera_on_qr_code",
                new CameraQrCodePermissionFragment(),
                100,
                activity);
    }

    /**
     * Like the QR-code dialog, but with request code 105, so a grant starts the order pickup
     * scanner.
     */
    public static void showOrderPickupCameraPermission(FragmentActivity activity) {
        showPermissionFragment("fragment_permission_allow_camera_on_order_products_list_pickup",
                new CameraBarcodePermissionFragment(),
                105,
                activity);
    }

    private static void showStorageRationale(FragmentActivity activity) {
        showPermissionFragment("fragment_permission_allow_write_external_storage_on_invoice",
                new WriteStoragePermissionFragment(),
                102,
                activity);
    }

    /**
     * Needs a fragment tagged OrderDetailsFragment; without one, nothing is printed.
     */
    private static void printOrderInvoice(FragmentActivity activity) {
        OrderDetailsFragment orderDetailsFragment =
                (OrderDetailsFragment)
                        activity.getSupportFragmentManager()
                                .findFragmentByTag("OrderDetailsFragment");

        if (orderDetailsFragment != null) {
            OrderActions.getInstance().printInvoice(orderDetailsFragment.getOrder().getOrderId(), activity, activity);
        }

    }

    /**
     * Reuses a dialog already added under the tag instead of adding a second one. Only a new
     * fragment gets the request code, so an existing one keeps its own. commit runs asynchronously
     * and throws if called after the activity has saved its state.
     */
    private static void showPermissionFragment(String tag, PermissionFragment newFragment,
                                               int requestId, FragmentActivity activity) {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        Fragment existingFragment = fragmentManager.
                findFragmentByTag(tag);

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        if (existingFragment == null) {
            newFragment.setRequestCode(requestId);
            fragmentTransaction.add(newFragment, tag);
        } else {
            fragmentTransaction.show(existingFragment);
        }
        fragmentTransaction.commit();
    }

    /**
     * Same three-way flow as requestCallPhone, with code 102 and the invoice print as the action.
     */
    public static void requestStoragePermission(FragmentActivity activity) {
        if (ContextCompat.checkSelfPermission(activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showStorageRationale(activity);
            } else {
                ActivityCompat.requestPermissions(activity,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        102);
            }
        } else {
            printOrderInvoice(activity);
        }
    }

    /**
     * The fragment tagged order_products_list_pickup must be present, because its getters are
     * called without a check. The fully qualified name is needed because the import already names
     * a different OrderDetailsFragment.
     */
    public static void startOrderPickupScanner(Activity activity) {
        com.tordabex.orders.details.OrderDetailsFragment pickupFragment =
                (com.tordabex.orders.details.OrderDetailsFragment) ((FragmentActivity) activity).
                        getSupportFragmentManager().
                        findFragmentByTag("order_products_list_pickup");
        Intent intent = new Intent();
        intent.setClass(activity, ScannerActivity.class);
        intent.putParcelableArrayListExtra("products_list", pickupFragment.getProductsModel().getAdapter().getProducts());
        // The scan result returns to the activity's onActivityResult with request code 1000.
        activity.startActivityForResult(intent, 1000);
    }

    /**
     * Two-pane mode uses the two-pane section 6; otherwise the one-pane barcode results fragment.
     */
    public static void showBarcodeProducts(Activity activity) {
        if (MainApp.getInstance().isTwoPane()) {
            ((TwoPaneActivity) activity).showSection(6);
        } else {
            ((OnePaneActivity) activity).showFragment(
                    "productsSearchedByBarcodeFragment", null);
        }
    }
}
