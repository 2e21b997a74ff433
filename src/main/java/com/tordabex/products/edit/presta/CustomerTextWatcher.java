/*
 * Forwards each change of the customer field's text to SpecificPriceDialogFragment.changeCustomer.
 * The before and after callbacks do nothing.
 */
package com.tordabex.products.edit.presta;

import android.text.Editable;
import android.text.TextWatcher;

class CustomerTextWatcher implements TextWatcher {
  final SpecificPriceDialogFragment_ViewBinding binding;
  final SpecificPriceDialogFragment fragment;

  CustomerTextWatcher(SpecificPriceDialogFragment_ViewBinding binding, SpecificPriceDialogFragment fragment) {
    this.binding = binding;
    this.fragment = fragment;
  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {
    // This runs on every keystroke; changeCustomer itself starts a search only for a new
    // three-character term.
    fragment.changeCustomer();
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {
  }

  @Override
  public void afterTextChanged(Editable s) {
  }
}
