/*
 * Dialog button handler that starts the fragment's barcode scan again when pressed.
 */
package com.tordabex.orders.trackactions;

import android.content.DialogInterface;

class DialogCancelListener implements DialogInterface.OnClickListener {
    final TrackingFragment fragment;

    DialogCancelListener(TrackingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        fragment.startBarcodeScan();
    }
}
