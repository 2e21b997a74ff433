/*
 * Settings host that builds its headers from pref_head, opens only a fixed list of fragment
 * classes, and uses two panes only on extra-large screens. Activity results are offered first to
 * the billing helper of the InAppProductsFragment that registered itself here, so purchase results
 * reach that screen, and go to the superclass only when the helper does not handle them.
 */
package com.tordabex.preferences;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

import com.Magento.MobileAssistant.R;
import com.tordabex.MainApp;
import com.tordabex.activity.RequestPermissionPreferenceActivity;
import com.tordabex.in_app_billing.BillingHelper;
import com.tordabex.util.AppHelper;
import timber.log.Timber;
import com.google.android.gms.analytics.HitBuilders;


import java.util.List;

public class PreferencesActivity extends RequestPermissionPreferenceActivity {
    /**
     * Set by InAppProductsFragment.onCreate; null until that screen has been created.
     */
    private InAppProductsFragment inAppFragment;

    public void setInAppFragment(InAppProductsFragment pInApp) {
        inAppFragment = pInApp;
    }

    public InAppProductsFragment getInAppFragment() {
        return inAppFragment;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.KITKAT)
    protected boolean isValidFragment(String fragmentName) {
        // Only these exact class names may be loaded as fragments; any other name returns false.
        return AboutFragment.class.getName().equals(fragmentName) ||
                AppSettings.class.getName().equals(fragmentName) ||
                FeatureRequestFragment.class.getName().equals(fragmentName) ||
                InAppProductsFragment.class.getName().equals(fragmentName) ||
                GroupDiscussionFragment.class.getName().equals(fragmentName) ||
                PinConfigActivity.class.getName().equals(fragmentName);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Timber.d("onActivityResult(" + requestCode + ", " + resultCode + ", " + data);
        boolean handled = false;
        // Both the fragment and its helper may be missing, the helper after the fragment's
        // onDestroy disposed it.
        if (inAppFragment != null) {
            BillingHelper helper = inAppFragment.getInAppBillingHelper();
            if (helper != null) {
                handled = helper.handleActivityResult(requestCode, resultCode, data);
            }
        }
        // Results the helper does not claim go to the superclass as usual.
        if (!handled) {
            super.onActivityResult(requestCode, resultCode, data);
        }

    }

    @Override
    public void onBuildHeaders(List<Header> pTarget) {
        loadHeadersFromResource(R.xml.pref_head, pTarget);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        AppHelper.getInstance().applyLanguage();
        try {
            MainApp.getInstance().getTracker().setScreenName("Preferences Screen");
            MainApp.getInstance().getTracker().send(new HitBuilders.ScreenViewBuilder().build());
        } catch (Exception ex) {
            Timber.e(ex);
        }
        ActionBar lAB = getSupportActionBar2();
        if (lAB != null) {
            lAB.setDisplayHomeAsUpEnabled(true);
            lAB.setTitle(R.string.pref_app_settings);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onIsMultiPane() {
        return isLargeScreen(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            // Up behaves exactly like Back.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private static boolean isLargeScreen(Context context) {
        // Masks out the size bits and compares them: the size constants run SMALL 1, NORMAL 2,
        // LARGE 3, XLARGE 4, so a LARGE screen gives 3, below 4, and stays single-pane.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }
}
