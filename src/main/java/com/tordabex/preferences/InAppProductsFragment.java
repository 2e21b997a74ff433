/*
 * Preference screen that lists in-app products and buys them. onCreate registers the fragment with
 * its PreferencesActivity, which then hands activity results to this fragment's BillingHelper, and
 * starts that helper's setup with a SetupFinishedListener; the inventory and purchase listeners
 * are built holding this fragment. A row tap stores the chosen SkuItem and passes its product id
 * to the host activity, and purchase() launches the billing flow for the stored item. onDestroy
 * disposes the helper and clears the field.
 */
package com.tordabex.preferences;

import android.app.Activity;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.Magento.MobileAssistant.R;
import com.tordabex.MainApp;
import com.tordabex.activity.RequestPermissionPreferenceActivity;
import com.tordabex.in_app_billing.BillingHelper;
import com.tordabex.in_app_billing.SkuAdapter;
import com.tordabex.in_app_billing.SkuDetails;
import com.tordabex.in_app_billing.SkuItem;
import com.google.android.gms.analytics.HitBuilders;

import timber.log.Timber;

import java.util.Comparator;

public class InAppProductsFragment extends PreferenceFragment {
    private TextView mEmptyView;
    BillingHelper mInAppBillingHelper;
    ArrayAdapter<SkuItem> adapter;
    /**
     * Last state given to setListShown; starting false means a first call with false returns at
     * once.
     */
    private boolean listShown;
    private ListView mListView;
    /**
     * Set by a row tap and read by purchase(), so purchase() needs a tap to have happened first.
     */
    private SkuItem mSkuUiClicked;
    private ProgressBar mProgressBar;
    Activity mActivity = null;
    private PreferenceController mPreferenceController;
    BillingHelper.QueryInventoryListener mGotInventoryListener = new InventoryFinishedListener(this);

    private static final String GA_SCREEN_NAME = "In-App Products Screen";

    private BillingHelper.PurchaseFinishedListener mPurchaseFinishedListener =
            new PurchaseFinishedListener(this);

    public BillingHelper getInAppBillingHelper() {
        return mInAppBillingHelper;
    }

    /**
     * Toasts are shown only while this holds, so a request arriving after the fragment left its
     * activity is dropped instead of using a null getActivity().
     */
    public boolean isFragmentUIActive() {
        return isAdded() && !isDetached() && !isRemoving();
    }

    /**
     * Saves ad removal under "disabled_ads" in preferences and also sets MainApp's flag, covering
     * both the stored setting and the running app.
     */
    final void onPurchased() {
        showToast(R.string.msg_thank_you_for_purchase);
        mPreferenceController.setBoolean("disabled_ads", true);
        MainApp.getInstance().setAdsDisabled(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a PreferencesActivity; the next line casts to it and registers this
        // fragment so that its onActivityResult can reach the billing helper.
        mActivity = getActivity();
        ((PreferencesActivity) mActivity).setInAppFragment(this);
        // Analytics errors are only logged, so they never stop the screen from opening.
        try {
            MainApp.getInstance().getTracker().setScreenName(GA_SCREEN_NAME);
            MainApp.getInstance().getTracker().send(new HitBuilders.ScreenViewBuilder().build());
        } catch (Exception ex) {
            Timber.e(ex);
        }
        mInAppBillingHelper = new BillingHelper(mActivity);
        mPreferenceController = new PreferenceController(mActivity);
        Timber.i("Starting setup.");
        mInAppBillingHelper.startSetup(new SetupFinishedListener(this));
    }

    @Override
    public View onCreateView(LayoutInflater pInflater, ViewGroup pParent, Bundle pState) {
        super.onCreateView(pInflater, pParent, pState);
        View view = pInflater.inflate(R.layout.pref_purchase_layout, pParent, false);
        mListView = (ListView) view.findViewById(android.R.id.list);
        mProgressBar = (ProgressBar) view.findViewById(android.R.id.progress);
        mEmptyView = (TextView) view.findViewById(android.R.id.empty);
        adapter = new SkuAdapter(pInflater.getContext());
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(new SkuItemClickListener());
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the field makes PreferencesActivity skip the disposed helper, since it checks
        // for null before handing over results.
        if (mInAppBillingHelper != null) {
            mInAppBillingHelper.dispose();
            mInAppBillingHelper = null;
        }
    }

    /**
     * Acts on the item from the last row tap. Owned items only get a toast; otherwise the flow
     * starts with request code 10001 and an empty payload, and a BillingException is just logged.
     */
    public void purchase() {
        if (mSkuUiClicked.isPurchased()) {
            showToast(R.string.error_item_already_owned);
            return;
        }
        SkuDetails skuDetails = mSkuUiClicked.getDetails();
        try {
            mInAppBillingHelper.launchPurchaseFlow(mActivity, skuDetails.getProductId(), skuDetails.getItemType(),
                    10001, mPurchaseFinishedListener, "");
        } catch (BillingHelper.BillingException e) {
            Timber.e(e);
        }
    }

    /**
     * Orders by title with String.compareTo, which is case-sensitive: "Zeta" sorts before "apple"
     * because 'Z' is 90 and 'a' is 97.
     */
    class SkuComparator implements Comparator<SkuItem> {

        @Override
        public int compare(SkuItem pSku1, SkuItem pSku2) {
            return pSku1.getDetails().getTitle().compareTo(pSku2.getDetails().getTitle());
        }

    }

    private class SkuItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            SkuItem item = adapter.getItem(position);
            // Null rows are ignored; otherwise the item is kept for purchase() and the host
            // activity, cast to RequestPermissionPreferenceActivity, gets its product id.
            if (item != null) {
                mSkuUiClicked = item;
                ((RequestPermissionPreferenceActivity) mActivity).startPurchase
                        (adapter.getItem(position).getDetails().getProductId());
            }
        }
    }

    /**
     * Swaps the progress bar with the content view, fading both when animate is true; a call with
     * the current state returns at once, so repeats do not restart the animations.
     */
    public void setListShown(boolean shown, boolean animate) {
        if (listShown == shown) {
            return;
        }
        listShown = shown;
        if (shown) {
            // The content is the list if it has rows and the empty text otherwise, so an inventory
            // of 0 products shows mEmptyView.
            View view = mListView.getCount() > 0 ? mListView : mEmptyView;
            if (animate) {
                mProgressBar.startAnimation(AnimationUtils.loadAnimation(mActivity, android.R.anim.fade_out));
                view.startAnimation(AnimationUtils.loadAnimation(mActivity, android.R.anim.fade_in));
            }
            mProgressBar.setVisibility(View.GONE);
            view.setVisibility(View.VISIBLE);
        } else {
            // Hiding picks the list only if it is visible, otherwise the empty view; INVISIBLE
            // keeps the view's space in the layout.
            View view = mListView.getVisibility() == View.VISIBLE ? mListView : mEmptyView;
            if (animate) {
                mProgressBar.startAnimation(AnimationUtils.loadAnimation(mActivity, android.R.anim.fade_in));
                view.startAnimation(AnimationUtils.loadAnimation(mActivity, android.R.anim.fade_out));
            }
            mProgressBar.setVisibility(View.VISIBLE);
            view.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Both toast overloads do nothing once the fragment is detached or being removed.
     */
    public void showToast(int resourceId) {
        if (isFragmentUIActive()) {
            Toast.makeText(getActivity(), resourceId, Toast.LENGTH_SHORT)
                    .show();
        }
    }

    public void showToast(String message) {
        if (isFragmentUIActive()) {
            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT)
                    .show();
        }
    }

    public void setListShown(boolean shown) {
        setListShown(shown, true);
    }
}
