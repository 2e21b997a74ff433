/*
 * Removes one customer row from the dialog unless the price is read-only. Once the container is
 * empty, addCustomerView accepts a new customer again.
 */
package com.tordabex.products.edit.presta;

import android.view.View;

class RemoveCustomerClickListener implements View.OnClickListener {
  final SpecificPriceDialogFragment fragment;
  final View customerItem;

  RemoveCustomerClickListener(SpecificPriceDialogFragment fragment, View customerItem) {
    this.fragment = fragment;
    this.customerItem = customerItem;
  }

  @Override
  public void onClick(View v) {
    if (!fragment.readOnly) {
      fragment.mCustomerContainer.removeView(customerItem);
    }
  }
}
