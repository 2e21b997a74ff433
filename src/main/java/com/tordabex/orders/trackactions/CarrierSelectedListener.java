/*
 * Responds to a carrier picked in a spinner. It hides the tracking web view, shows the
 * choose-carrier prompt and, for a real carrier, builds a tracking URL from the carrier's id and
 * the fixed carrier and service codes. It then passes that URL to the fragment's loadTrackingPage.
 */
package com.tordabex.orders.trackactions;

import android.view.View;
import android.widget.AdapterView;

import com.tordabex.tracking.CarrierItem;
import com.tordabex.tracking.CarrierRegistry;

class CarrierSelectedListener implements AdapterView.OnItemSelectedListener {
    final TrackingFragment fragment;
    final String carrierCode;
    final String serviceCode;

    CarrierSelectedListener(TrackingFragment fragment, String carrierCode, String serviceCode) {
        this.fragment = fragment;
        this.carrierCode = carrierCode;
        this.serviceCode = serviceCode;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        fragment.trackingWebView.setVisibility(View.INVISIBLE);
        fragment.chooseCarrierText.setVisibility(View.VISIBLE);

        CarrierItem item = (CarrierItem) parent.getItemAtPosition(position);
        // Id 0 is treated as the placeholder entry, so picking it leaves the web view hidden and
        // the prompt showing.
        if (item.getId() != 0) {
            String url = CarrierRegistry.buildTrackingUrl(item.getId(), carrierCode, serviceCode);
            fragment.loadTrackingPage(url);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
