/*
 * Saves the specific-price dialog when its positive button is pressed. It copies every input field
 * into the fragment's shared SpecificPrice and passes that object to the target
 * ProductEditFragmentPresta through editSpecificPrice, then closes the dialog. If any step throws,
 * the dialog stays open and a toast asks the user to fill in the discount and price fields.
 */
package com.tordabex.products.edit.presta;

import android.view.View;

import com.Magento.MobileAssistant.R;
import com.tordabex.MainApp;
import com.tordabex.products.edit.presta.model.Country;
import com.tordabex.products.edit.presta.model.Currency;
import com.tordabex.products.edit.presta.model.CustomerGroup;
import com.tordabex.util.DateUtils;

import java.util.Locale;

class ApplyDiscountClickListener implements View.OnClickListener {

  final DialogShowListener dialogShowListener;

  ApplyDiscountClickListener(DialogShowListener dialogShowListener) {
    this.dialogShowListener = dialogShowListener;
  }

  @Override
  public void onClick(View v) {
    try {
      // The discount is re-printed with six decimals in Locale.US, so "5" becomes "5.000000" with
      // a dot on any device locale. An empty field makes parseDouble throw, which lands in the
      // catch below.
      dialogShowListener.fragment.specificPrice.setDiscount(String.format(Locale.US,"%.6f",Double.parseDouble(dialogShowListener.fragment.mDiscount.getText().toString())));
      // "-1.000000" is the same value checkLeaveInitialPrice writes and that onCreateDialog shows
      // as an empty price field.
      dialogShowListener.fragment.specificPrice.setPrice(dialogShowListener.fragment.mCheckBoxLeaveInitialPrice.isChecked() ? "-1.000000" : String.format(Locale.US,"%.6f",Double.parseDouble(dialogShowListener.fragment.mProductPrice.getText().toString())));
      dialogShowListener.fragment.specificPrice.setDateTo(DateUtils.parseToEpochSeconds(dialogShowListener.fragment.mDateTo.getText().toString()));
      dialogShowListener.fragment.specificPrice.setDateFrom(DateUtils.parseToEpochSeconds(dialogShowListener.fragment.mDateFrom.getText().toString()));
      dialogShowListener.fragment.specificPrice.setCurrencyId(
          ((Currency) dialogShowListener.fragment.mSpinnerCurrencies.getSelectedItem()).getId());
      dialogShowListener.fragment.specificPrice.setCountryId(
          ((Country) dialogShowListener.fragment.mSpinnerCountries.getSelectedItem()).getId());
      dialogShowListener.fragment.specificPrice.setGroupId(
          ((CustomerGroup) dialogShowListener.fragment.mSpinnerGroups.getSelectedItem()).getId());
      // An item id of 0 maps to "amount" and any other id maps to "percentage", mirroring the
      // selection rule in onCreateDialog.
      dialogShowListener.fragment.specificPrice.setReductionType(dialogShowListener.fragment.mDiscountType
          .getSelectedItemId() == 0 ? "amount" : "percentage");
      // A hidden tax container stores "1", the value listed as tax excluded in the dialog's tax
      // spinner.
      dialogShowListener.fragment.specificPrice.setTaxId(
          dialogShowListener.fragment.containerDiscountTax.getVisibility() == View.VISIBLE
              ? String.valueOf(dialogShowListener.fragment.mDiscountTax.getSelectedItemId()) : "1");

      ((ProductEditFragmentPresta) dialogShowListener.fragment
          .getTargetFragment()).editSpecificPrice(
          dialogShowListener.fragment.specificPrice);

      // The dialog is dismissed explicitly because this listener replaces the button's built-in
      // handling, which would otherwise have dismissed it.
      dialogShowListener.dialog.dismiss();
    } catch (Exception e) {
      // A failure in parsing, a cast or the save leaves the dialog open so the user can correct
      // the input.
      e.printStackTrace();
      dialogShowListener.fragment.showToast(MainApp.getInstance().getResources().getString(
          R.string.fill_in_the_Apply_a_discount_and_Product_price_fields_if_they_are_active));
    }
  }
}
