/*
 * Text watcher for the start-date field that forwards each change to the row view, which notifies
 * its parent container; it also fires when code sets the text, as onDateSet and setSpecial do.
 */
package com.tordabex.views;

import android.text.Editable;
import android.text.TextWatcher;

class DateStartWatcher implements TextWatcher {
  final SpecialTabOpenCartView_ViewBinding binding;
  final SpecialTabOpenCartView view;

  DateStartWatcher(SpecialTabOpenCartView_ViewBinding binding, SpecialTabOpenCartView view) {
    this.binding = binding;
    this.view = view;
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {
  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {
    view.onDateStartChanged();
  }

  @Override
  public void afterTextChanged(Editable s) {
  }
}
