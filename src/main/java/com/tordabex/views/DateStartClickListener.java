/*
 * Click binding for the start-date field: ButterKnife's debouncing base drops repeat clicks that
 * come too quickly, then doClick opens the start-date picker through the row view.
 */
package com.tordabex.views;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class DateStartClickListener extends DebouncingOnClickListener {
  final SpecialTabOpenCartView_ViewBinding binding;
  final SpecialTabOpenCartView view;

  DateStartClickListener(SpecialTabOpenCartView_ViewBinding binding, SpecialTabOpenCartView view) {
    this.binding = binding;
    this.view = view;
  }

  @Override
  public void doClick(View p0) {
    view.clickDateStart();
  }
}
