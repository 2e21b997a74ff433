/*
 * Relays changes of the leave-initial-price checkbox to the fragment. checkLeaveInitialPrice there
 * enables or disables the price field and, when checked, stores the "-1.000000" price marker.
 */
package com.tordabex.products.edit.presta;

import android.widget.CompoundButton;

class LeaveInitialPriceListener implements CompoundButton.OnCheckedChangeListener {
  final SpecificPriceDialogFragment_ViewBinding binding;
  final SpecificPriceDialogFragment fragment;

  LeaveInitialPriceListener(SpecificPriceDialogFragment_ViewBinding binding, SpecificPriceDialogFragment fragment) {
    this.binding = binding;
    this.fragment = fragment;
  }

  @Override
  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    fragment.checkLeaveInitialPrice(buttonView, isChecked);
  }
}
