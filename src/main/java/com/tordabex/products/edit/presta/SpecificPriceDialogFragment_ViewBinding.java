/*
 * Binds SpecificPriceDialogFragment to its inflated layout in ButterKnife's style;
 * ButterKnife.bind in onCreateDialog finds this class by name. The constructor looks up each
 * required view by id, stores it in the fragment's fields and attaches listeners that forward date
 * clicks, customer typing and checkbox changes to fragment methods. unbind, called from
 * onDestroyView, clears those fields, detaches the listeners and works only once.
 */
package com.tordabex.products.edit.presta;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.Magento.MobileAssistant.R;

public class SpecificPriceDialogFragment_ViewBinding implements Unbinder {

  /**
   * Set to null by unbind so a second unbind can be detected.
   */
  private SpecificPriceDialogFragment target;

  /**
   * These views are kept only so unbind can detach the listeners attached to them.
   */
  private View viewDateFrom;
  private View viewDateTo;
  private TextWatcher viewCustomerTextWatcher;
  private View viewCustomer;
  private View viewCheckBoxLeaveInitialPrice;

  /**
   * Utils.findRequiredView throws if an id is missing from the layout; the quoted descriptions
   * name the field or method in that error.
   */
  @UiThread
  public SpecificPriceDialogFragment_ViewBinding(final SpecificPriceDialogFragment target,
      View source) {
    this.target = target;

    View view;
    target.mProductPrice =
        Utils.findRequiredViewAsType(source, R.id.productPrice, "field 'mProductPrice'", EditText.class);
    // The view is fetched and then cast in two steps because the same raw view is kept for
    // attaching and later removing its listener.
    view = Utils.findRequiredView(source, R.id.dateFrom, "field 'mDateFrom' and method 'clickDateFrom'");
    target.mDateFrom = Utils.castView(view, R.id.dateFrom, "field 'mDateFrom'", EditText.class);
    viewDateFrom = view;
    view.setOnClickListener(new DateFromClickListener(this, target));
    view = Utils.findRequiredView(source, R.id.dateTo, "field 'mDateTo' and method 'clickDateTo'");
    target.mDateTo = Utils.castView(view, R.id.dateTo, "field 'mDateTo'", EditText.class);
    viewDateTo = view;
    view.setOnClickListener(new DateToClickListener(this, target));
    // The layout id spinnerCurrncies is used as it is spelled in the resources.
    target.mSpinnerCurrencies =
        Utils.findRequiredViewAsType(source, R.id.spinnerCurrncies, "field 'mSpinnerCurrencies'", Spinner.class);
    target.mSpinnerCountries =
        Utils.findRequiredViewAsType(source, R.id.spinnerCountries, "field 'mSpinnerCountries'", Spinner.class);
    target.mSpinnerGroups =
        Utils.findRequiredViewAsType(source, R.id.spinnerGroups, "field 'mSpinnerGroups'", Spinner.class);
    view = Utils.findRequiredView(source, R.id.customer, "field 'mCustomer' and method 'changeCustomer'");
    target.mCustomer = Utils.castView(view, R.id.customer, "field 'mCustomer'", AutoCompleteTextView.class);
    viewCustomer = view;
    // The watcher instance is kept because removeTextChangedListener needs the same object that
    // was added.
    viewCustomerTextWatcher = new CustomerTextWatcher(this, target);
    ((TextView) view).addTextChangedListener(viewCustomerTextWatcher);
    target.mStartingAt = Utils.findRequiredViewAsType(source, R.id.startingAt, "field 'mStartingAt'", EditText.class);
    target.mDiscount = Utils.findRequiredViewAsType(source, R.id.discount, "field 'mDiscount'", EditText.class);
    target.mDiscountType =
        Utils.findRequiredViewAsType(source, R.id.discountType, "field 'mDiscountType'", Spinner.class);
    target.mDiscountTax = Utils.findRequiredViewAsType(source, R.id.discountTax, "field 'mDiscountTax'", Spinner.class);
    target.mCustomerContainer =
        Utils.findRequiredViewAsType(source, R.id.customerContainer, "field 'mCustomerContainer'", LinearLayout.class);
    // Here the checkbox listener calls checkLeaveInitialPrice, which expects specificPrice to
    // exist whenever the box becomes checked.
    view = Utils.findRequiredView(source, R.id.checkBoxLeaveInitialPrice,
        "field 'mCheckBoxLeaveInitialPrice' and method 'checkLeaveInitialPrice'");
    target.mCheckBoxLeaveInitialPrice =
        Utils.castView(view, R.id.checkBoxLeaveInitialPrice, "field 'mCheckBoxLeaveInitialPrice'",
            CheckBox.class);
    viewCheckBoxLeaveInitialPrice = view;
    ((CompoundButton) view).setOnCheckedChangeListener(
        new LeaveInitialPriceListener(this, target));
    // Kept as a plain View because ApplyDiscountClickListener reads only its visibility.
    target.containerDiscountTax =
        Utils.findRequiredView(source, R.id.containerDiscountTax, "field 'containerDiscountTax'");
  }

  /**
   * Calling this a second time throws IllegalStateException.
   */
  @Override
  @CallSuper
  public void unbind() {
    SpecificPriceDialogFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared first so that any later unbind fails fast.
    this.target = null;

    // After this, any fragment code that touches these fields gets null.
    target.mProductPrice = null;
    target.mDateFrom = null;
    target.mDateTo = null;
    target.mSpinnerCurrencies = null;
    target.mSpinnerCountries = null;
    target.mSpinnerGroups = null;
    target.mCustomer = null;
    target.mStartingAt = null;
    target.mDiscount = null;
    target.mDiscountType = null;
    target.mDiscountTax = null;
    target.mCustomerContainer = null;
    target.mCheckBoxLeaveInitialPrice = null;
    target.containerDiscountTax = null;

    // Listeners are detached so the views can no longer call into a fragment whose fields are
    // cleared.
    viewDateFrom.setOnClickListener(null);
    viewDateFrom = null;
    viewDateTo.setOnClickListener(null);
    viewDateTo = null;
    ((TextView) viewCustomer).removeTextChangedListener(viewCustomerTextWatcher);
    // The watcher was removed from the customer field just before this, so dropping the reference
    // loses nothing still attached.
    viewCustomerTextWatcher = null;
    viewCustomer = null;
    ((CompoundButton) viewCheckBoxLeaveInitialPrice).setOnCheckedChangeListener(null);
    viewCheckBoxLeaveInitialPrice = null;
  }
}
