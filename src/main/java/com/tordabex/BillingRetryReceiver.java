/*
 * On each broadcast, retries the billing inventory query for the owning activity, unless the
 * activity's shouldRefresh flag is set, in which case the flag is used up instead.
 */
package com.tordabex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tordabex.in_app_billing.BillingHelper;

import timber.log.Timber;

class BillingRetryReceiver extends BroadcastReceiver {

    final ParentActivity activity;

    BillingRetryReceiver(final ParentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The flag skips exactly one broadcast: it is cleared here so the next broadcast queries
        // again.
        if (activity.shouldRefresh) {
            activity.shouldRefresh = false;
            return;
        }

        try {
            activity.billingHelper.queryInventory(activity.setupListener);
        } catch (BillingHelper.BillingException e) {
            Timber.e("Error querying inventory. Another async operation in progress.");
        } catch (IllegalStateException e) {
            Timber.e(e);
            activity.refreshAds();
        }
    }
}
