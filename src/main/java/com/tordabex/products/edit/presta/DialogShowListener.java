/*
 * Configures the positive button once the dialog is shown, because AlertDialog.getButton has no
 * button to return before then. It hides that button for a read-only price and gives it
 * ApplyDiscountClickListener, so a failed save keeps the dialog open.
 */
package com.tordabex.products.edit.presta;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

class DialogShowListener implements DialogInterface.OnShowListener {
  final SpecificPriceDialogFragment fragment;
  final AlertDialog dialog;

  DialogShowListener(SpecificPriceDialogFragment fragment, AlertDialog dialog) {
    this.fragment = fragment;
    this.dialog = dialog;
  }

  @Override
  public void onShow(DialogInterface dialog) {
    Button b = this.dialog.getButton(AlertDialog.BUTTON_POSITIVE);
    if (fragment.readOnly) {
      b.setVisibility(View.GONE);
    }
    b.setOnClickListener(new ApplyDiscountClickListener(this));
  }
}
