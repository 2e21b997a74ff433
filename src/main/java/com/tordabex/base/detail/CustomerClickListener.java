/*
 * Opens the customer-details screen for the detail fragment's current customer when its name is
 * tapped, choosing the route by the app's pane mode.
 */
package com.tordabex.base.detail;

import android.view.View;

import com.tordabex.MainApp;
import com.tordabex.OnePaneActivity;
import com.tordabex.TwoPaneActivity;
import com.tordabex.customer.details.CustomerDetailsFragment;
import com.tordabex.customers.list.CustomerModel;

class CustomerClickListener implements View.OnClickListener {
    final DetailFragment f;

    CustomerClickListener(final DetailFragment f) {
        this.f = f;
    }

    @Override
    public void onClick(View v) {
        // A customer id of zero or less means no customer is known, so the tap does nothing.
        if (f.presenter.getCustomerId() > 0) {
            // In two-pane mode the activity is expected to be a TwoPaneActivity, otherwise a
            // OnePaneActivity; a mismatch throws ClassCastException.
            if (MainApp.getInstance().isTwoPane()) {
                ((TwoPaneActivity)f.getActivity()).openFragment(22,
                        new CustomerModel(f.presenter.getCustomerId()));
            } else {
                // The one-pane route builds the details fragment itself and binds a model that
                // carries only the id.
                CustomerDetailsFragment details = new CustomerDetailsFragment();
                details.bindData(new CustomerModel(f.presenter.getCustomerId()));
                ((OnePaneActivity) f.getActivity()).showFragment("CustomerDetailsFrahment", details);
            }
        }
    }
}
