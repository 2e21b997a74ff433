/*
 * Click handler for an address row's phone number: it finds the fragment's activity through the
 * adapter and asks it to call the number shown in the row.
 */
package com.tordabex.customers.details.tabs;

import android.view.View;

import com.tordabex.activity.RequestPermissionPinCompatActivity;

class PhoneClickListener implements View.OnClickListener {

    final MoreAdressesTab.AddressAdapter.AddressViewHolder holder;
    final MoreAdressesTab.AddressAdapter addressAdapter;

    PhoneClickListener(MoreAdressesTab.AddressAdapter.AddressViewHolder holder, MoreAdressesTab.AddressAdapter addressAdapter) {
        this.holder = holder;
        this.addressAdapter = addressAdapter;
    }

    @Override
    public void onClick(View v) {
        // The cast assumes the hosting activity is a RequestPermissionPinCompatActivity; with any
        // other activity this click throws.
        RequestPermissionPinCompatActivity activity = (RequestPermissionPinCompatActivity) addressAdapter.getTab().getActivity();
        activity.callPhone(holder.phoneView.getText().toString());
    }
}
