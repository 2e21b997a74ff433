/*
 * When the title area of CarrierListDialog is tapped, shows the given carrier name as a toast
 * through that dialog.
 */
package com.tordabex.tracking;

import android.view.View;

class CarrierTitleClickListener implements View.OnClickListener {
    final CarrierListDialog dialog;
    final String carrierName;

    CarrierTitleClickListener(CarrierListDialog dialog, String carrierName) {
        this.dialog = dialog;
        this.carrierName = carrierName;
    }

    @Override
    public void onClick(View view) {
        dialog.showToast(carrierName);
    }
}
