/*
 * ButterKnife binding that hooks the row's date, price and priority fields to
 * SpecialTabOpenCartView. The date fields get debounced click listeners and text watchers, while
 * price and priority get text watchers only. Each view and watcher is kept so unbind can detach
 * exactly what was attached, and after unbind the binding cannot be used again.
 */
package com.tordabex.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.Magento.MobileAssistant.R;

public class SpecialTabOpenCartView_ViewBinding implements Unbinder {
  private SpecialTabOpenCartView target;

  private View dateStartView;
  private TextWatcher dateStartTextWatcher;
  private View dateEndView;
  private TextWatcher dateEndTextWatcher;
  private View priceView;
  private TextWatcher priceTextWatcher;
  private View priorityView;
  private TextWatcher priorityTextWatcher;

  @UiThread
  public SpecialTabOpenCartView_ViewBinding(final SpecialTabOpenCartView target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails with the quoted description, which names the methods that needed the
    // id, when the view is missing; each view is cast to TextView so a watcher can be added.
    view = Utils.findRequiredView(source, R.id.date_start, "method 'clickDateStart' and method 'onDateStartChanged'");
    dateStartView = view;
    view.setOnClickListener(new DateStartClickListener(this, target));
    dateStartTextWatcher = new DateStartWatcher(this, target);
    ((TextView) view).addTextChangedListener(dateStartTextWatcher);
    view = Utils.findRequiredView(source, R.id.date_end, "method 'clickDateEnd' and method 'onDateEndChanged'");
    dateEndView = view;
    view.setOnClickListener(new DateEndClickListener(this, target));
    dateEndTextWatcher = new DateEndWatcher(this, target);
    ((TextView) view).addTextChangedListener(dateEndTextWatcher);
    view = Utils.findRequiredView(source, R.id.price, "method 'onPriceChanged'");
    priceView = view;
    priceTextWatcher = new PriceWatcher(this, target);
    ((TextView) view).addTextChangedListener(priceTextWatcher);
    view = Utils.findRequiredView(source, R.id.priority, "method 'onPriorityChanged'");
    priorityView = view;
    priorityTextWatcher = new PriorityWatcher(this, target);
    ((TextView) view).addTextChangedListener(priorityTextWatcher);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Clearing target first makes a second unbind throw instead of running twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    // The date views lose their click listener and watcher, while price and priority below lose
    // only their watchers; the fields are nulled to drop the references.
    dateStartView.setOnClickListener(null);
    ((TextView) dateStartView).removeTextChangedListener(dateStartTextWatcher);
    dateStartTextWatcher = null;
    dateStartView = null;
    dateEndView.setOnClickListener(null);
    ((TextView) dateEndView).removeTextChangedListener(dateEndTextWatcher);
    dateEndTextWatcher = null;
    dateEndView = null;
    ((TextView) priceView).removeTextChangedListener(priceTextWatcher);
    priceTextWatcher = null;
    priceView = null;
    ((TextView) priorityView).removeTextChangedListener(priorityTextWatcher);
    priorityTextWatcher = null;
    priorityView = null;
  }
}
