/*
 * Click handler that the view binding puts on the date-from field. Its debouncing base class
 * collapses rapid repeated clicks, and doClick opens the start-date picker.
 */
package com.tordabex.products.edit.presta;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class DateFromClickListener extends DebouncingOnClickListener {
  final SpecificPriceDialogFragment_ViewBinding binding;
  final SpecificPriceDialogFragment fragment;

  DateFromClickListener(SpecificPriceDialogFragment_ViewBinding binding, SpecificPriceDialogFragment fragment) {
    this.binding = binding;
    this.fragment = fragment;
  }

  @Override
  public void doClick(View v) {
    fragment.clickDateFrom();
  }
}
