/*
 * Text watcher for the priority field that hands every change to the row view, which copies the
 * text into its Special and notifies the parent container; setText calls in setSpecial trigger it
 * too.
 */
package com.tordabex.views;

import android.text.Editable;
import android.text.TextWatcher;

class PriorityWatcher implements TextWatcher {
  final SpecialTabOpenCartView_ViewBinding binding;
  final SpecialTabOpenCartView view;

  PriorityWatcher(SpecialTabOpenCartView_ViewBinding binding, SpecialTabOpenCartView view) {
    this.binding = binding;
    this.view = view;
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {
  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {
    view.onPriorityChanged();
  }

  @Override
  public void afterTextChanged(Editable s) {
  }
}
