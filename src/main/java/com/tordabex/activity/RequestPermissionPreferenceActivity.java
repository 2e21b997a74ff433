/*
 * Gates a purchase on the GET_ACCOUNTS permission in three branches: when it is held, the
 * subclass's in-app fragment starts the purchase; when a rationale is due, a dialog fragment
 * explains it and carries request code 104; otherwise the system prompt is shown with 104
 * directly.
 */
package com.tordabex.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;

import com.tordabex.permission.GetAccountsPermissionFragment;
import com.tordabex.preferences.AppCompatPreferenceActivity;
import com.tordabex.preferences.InAppProductsFragment;
import com.tordabex.util.PermissionHelper;

/**
 * Base of the settings screen: a purchase asks for the accounts permission first (request 104,
 * answered through PermissionHelper, which then starts the purchase).
 */
public abstract class RequestPermissionPreferenceActivity extends AppCompatPreferenceActivity {

    /**
     * In this class it is called only once the permission is held.
     */
    public abstract InAppProductsFragment getInAppFragment();

    public void startPurchase(String sku) {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_GRANTED) {
            getInAppFragment().purchase();
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.GET_ACCOUNTS)) {
            GetAccountsPermissionFragment fragment = new GetAccountsPermissionFragment();
            fragment.usePermission();
            fragment.useDisableAdsTitle();
            // The sku reaches only the dialog's message; when the permission is already held,
            // purchase() is called without it.
            fragment.setMessageFor(sku);
            fragment.setRequestCode(104);
            fragment.show(getFragmentManager(), "fragment_permission_get_accounts");
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.GET_ACCOUNTS}, 104);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionHelper.onRequestPermissionsResult(requestCode, grantResults, this);
    }
}
