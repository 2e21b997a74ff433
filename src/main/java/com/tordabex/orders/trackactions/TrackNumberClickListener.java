/*
 * Click handler that shows its stored tracking number as a toast through the fragment, with one
 * listener per number.
 */
package com.tordabex.orders.trackactions;

import android.view.View;

class TrackNumberClickListener implements View.OnClickListener {
    final TrackingFragment fragment;
    final String trackingNumber;

    TrackNumberClickListener(TrackingFragment fragment, String trackingNumber) {
        this.fragment = fragment;
        this.trackingNumber = trackingNumber;
    }

    @Override
    public void onClick(View v) {
        fragment.showToast(trackingNumber);
    }
}
