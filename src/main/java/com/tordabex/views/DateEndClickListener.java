/*
 * Click binding for the end-date field: ButterKnife's debouncing base drops repeat clicks that
 * come too quickly, then doClick opens the end-date picker through the row view.
 */
package com.tordabex.views;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class DateEndClickListener extends DebouncingOnClickListener {
  final SpecialTabOpenCartView_ViewBinding binding;
  final SpecialTabOpenCartView view;

  DateEndClickListener(SpecialTabOpenCartView_ViewBinding binding, SpecialTabOpenCartView view) {
    this.binding = binding;
    this.view = view;
  }

  @Override
  public void doClick(View p0) {
    view.clickDateEnd();
  }
}
