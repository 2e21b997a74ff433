/*
 * Dialog for showing an existing specific price or entering a new one. onCreateDialog binds the
 * views, fills the currency, country, group, tax and type spinners from the target
 * ProductEditFragmentPresta's presenter, and either shows a price given earlier through
 * setSpecificPrice with every input disabled or creates an empty SpecificPrice. Date field clicks
 * open a DatePickerDialog whose choice comes back through onDateSet, tagged by field. Customer
 * typing starts a background search whose result goes to customerListener. The save handler
 * installed by DialogShowListener reads the fields back into specificPrice, so setSpecificPrice
 * must come before the dialog is created.
 */
package com.tordabex.products.edit.presta;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.Magento.MobileAssistant.R;
import com.tordabex.MainApp;
import com.tordabex.ToastDialogFragment;
import com.tordabex.connection.ErrorInfo;
import com.tordabex.connection.QueryParams;
import com.tordabex.connection.ServerConnection;
import com.tordabex.pickup.BaseSpinnerAdapter;
import com.tordabex.products.edit.MyBaseEditFragment;
import com.tordabex.products.edit.model.ValueText;
import com.tordabex.products.edit.presta.model.Country;
import com.tordabex.products.edit.presta.model.Currency;
import com.tordabex.products.edit.presta.model.Customer;
import com.tordabex.products.edit.presta.model.CustomerGroup;
import com.tordabex.products.edit.presta.model.SpecificPrice;
import com.tordabex.util.DateUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class SpecificPriceDialogFragment extends ToastDialogFragment implements
    DatePickerDialog.OnDateSetListener {

  protected EditText mProductPrice;
  protected EditText mDateFrom;
  protected EditText mDateTo;
  protected Spinner mSpinnerCurrencies;
  protected Spinner mSpinnerCountries;
  protected Spinner mSpinnerGroups;
  protected AutoCompleteTextView mCustomer;
  protected EditText mStartingAt;
  protected EditText mDiscount;
  protected Spinner mDiscountType;
  protected Spinner mDiscountTax;
  protected LinearLayout mCustomerContainer;
  protected CheckBox mCheckBoxLeaveInitialPrice;
  protected View containerDiscountTax;

  /**
   * This is shared with ApplyDiscountClickListener, checkLeaveInitialPrice and addCustomerView. It
   * is null until setSpecificPrice runs or onCreateDialog creates it for a new price.
   */
  SpecificPrice specificPrice;

  /**
   * It starts empty, so the first three-character text always triggers a search.
   */
  private String lastCustomerSearch = "";
  /**
   * Holds the most recent search task; each new search cancels the previous one and replaces it.
   */
  private CustomerSearchTask customerTask;
  private CountryAdapter countriesAdapter;
  private CurrencyAdapter currenciesAdapter;
  private CustomerGroupAdapter groupsAdapter;
  private MyBaseEditFragment.SpinnerValueAdapter taxAdapter;
  private MyBaseEditFragment.SpinnerValueAdapter typeAdapter;

  /**
   * Passed to every CustomerSearchTask and called with the search result on the main thread.
   */
  private CustomerListener customerListener = new CustomerLoadListener(this);
  /**
   * Set only when an existing price is shown. DialogShowListener then hides the save button, and
   * RemoveCustomerClickListener ignores clicks.
   */
  boolean readOnly;
  private Unbinder unbinder;

  public SpecificPriceDialogFragment() {
  }

  /**
   * Searches only when the text is exactly three characters long and differs from the last
   * searched term. Typing "abc" searches once; "abcd" does not search; deleting back to "abc" does
   * not repeat the search.
   */
  protected void changeCustomer() {
    if (mCustomer.getText().toString().length() != 3) {
      return;
    }

    if (lastCustomerSearch.equals(mCustomer.getText().toString())) {
      return;
    }

    lastCustomerSearch = mCustomer.getText().toString();

    QueryParams params = new QueryParams();
    params.put("call_function", "find_customer");
    params.put("search_value", mCustomer.getText().toString());
    // With no earlier task there is nothing to cancel, so the search starts straight away.
    if (customerTask == null) {
      customerTask = new CustomerSearchTask(customerListener);
      customerTask.execute(params);
    } else {
      // cancel() stops the previous task's connection if it has been created. cancel(true) also
      // interrupts a running task, so its onPostExecute is skipped and a stale result never
      // reaches the listener.
      customerTask.cancel();
      if (customerTask.getStatus() == AsyncTask.Status.RUNNING) {
        customerTask.cancel(true);
      }
      customerTask = new CustomerSearchTask(customerListener);
      customerTask.execute(params);
    }
  }

  /**
   * Unchecking only re-enables the price field; on save the price is read from that field.
   */
  protected void checkLeaveInitialPrice(CompoundButton checkBoxLeaveInitialPrice, boolean checked) {
    mProductPrice.setEnabled(!checked);
    if (checked) {
      // -1 keeps the product's initial price
      specificPrice.setPrice("-1.000000");
    }
  }

  /**
   * The tag tells onDateSet which field receives the chosen date.
   */
  protected void clickDateFrom() {
    showDatePicker(mDateFrom.getText().toString(), "DATE_FROM");
  }

  protected void clickDateTo() {
    showDatePicker(mDateTo.getText().toString(), "DATE_TO");
  }

  @Override
  public void onCancel(DialogInterface dialog) {
    super.onCancel(dialog);
  }

  /**
   * Order matters here: views must be bound before the adapters use the spinners, adapters must be
   * set before selections are restored, and readOnly must be settled before the final
   * specificPrice check. The target fragment must be a ProductEditFragmentPresta whose presenter
   * already holds the edit objects.
   */
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    View v = LayoutInflater.from(getContext()).inflate(R.layout.fragment_specific_price_dialog, null);
    unbinder = ButterKnife.bind(this, v);

    countriesAdapter = new CountryAdapter(
        ((ProductEditFragmentPresta) getTargetFragment()).getPresenter()
            .getEditObjects()
            .getCountries(), mSpinnerCountries);
    mSpinnerCountries.setAdapter(countriesAdapter);

    currenciesAdapter = new CurrencyAdapter(
        ((ProductEditFragmentPresta) getTargetFragment()).getPresenter()
            .getEditObjects()
            .getCurrencies(), mSpinnerCurrencies);
    mSpinnerCurrencies.setAdapter(currenciesAdapter);

    groupsAdapter = new CustomerGroupAdapter(
        ((ProductEditFragmentPresta) getTargetFragment()).getPresenter()
            .getEditObjects()
            .getCustomerGroups(), mSpinnerGroups);
    mSpinnerGroups.setAdapter(groupsAdapter);

    // Value "0" means tax included and "1" means tax excluded; a stored tax id of "1" later
    // selects position 1.
    List<ValueText> taxList = new ArrayList<>();
    taxList.add(new ValueText("0", getContext().getString(R.string.tax_included)));
    taxList.add(new ValueText("1", getContext().getString(R.string.tax_excluded)));
    taxAdapter = new MyBaseEditFragment.SpinnerValueAdapter(taxList, mDiscountTax);
    mDiscountTax.setAdapter(taxAdapter);

    // Position 0 is the fixed-amount entry, shown with a euro sign, and position 1 is the
    // percentage entry. ApplyDiscountClickListener maps them back to "amount" and "percentage".
    List<ValueText> typeList = new ArrayList<>();
    typeList.add(new ValueText("0", "\u20ac"));
    typeList.add(new ValueText("1", "%"));
    typeAdapter = new MyBaseEditFragment.SpinnerValueAdapter(typeList, mDiscountType);
    mDiscountType.setAdapter(typeAdapter);

    mDiscountType.setOnItemSelectedListener(new DiscountTaxVisibilityListener(this));

    //Existing price, shown read-only
    if (specificPrice != null) {
      //Defaults
      mProductPrice.setText(specificPrice.getPrice()
          .equals("-1.000000") ? "" : specificPrice.getPrice());
      mDiscount.setText(specificPrice.getDiscount());
      // The stored dates are the epoch seconds written by ApplyDiscountClickListener, formatted
      // back for display.
      mDateFrom.setText(DateUtils.formatTimestamp(specificPrice.getDateFrom()));
      mDateTo.setText(DateUtils.formatTimestamp(specificPrice.getDateTo()));
      mStartingAt.setText(specificPrice.getStartingAt());

      //Selections
      mSpinnerCurrencies.setSelection(
          ((ProductEditFragmentPresta) getTargetFragment()).getPresenter().getEditObjects().getCurrencies().indexOf(
              new Currency(specificPrice.getCurrencyId())));
      // indexOf finds the list entry that equals a model built only from the stored id, so the
      // models' equals decides the match; the currency and group selections work the same way.
      mSpinnerCountries.setSelection(
          ((ProductEditFragmentPresta) getTargetFragment()).getPresenter().getEditObjects().getCountries().indexOf(
              new Country(specificPrice.getCountryId())));
      mSpinnerGroups.setSelection(
          ((ProductEditFragmentPresta) getTargetFragment()).getPresenter().getEditObjects().getCustomerGroups().indexOf(
              new CustomerGroup(specificPrice.getGroupId())));
      // Tax id "1" selects tax excluded at position 1; any other value selects position 0.
      mDiscountTax.setSelection(specificPrice.getTaxId().equals("1") ? 1 : 0);
      mDiscountType.setSelection(specificPrice.getReductionType().equals("amount") ? 0 : 1);

      // Every input is disabled so an existing price can only be viewed.
      mSpinnerCurrencies.setEnabled(false);
      mSpinnerCountries.setEnabled(false);
      mSpinnerGroups.setEnabled(false);

      mCustomer.setEnabled(false);
      mDateFrom.setEnabled(false);
      mDateTo.setEnabled(false);
      mStartingAt.setEnabled(false);
      mCheckBoxLeaveInitialPrice.setEnabled(false);
      mDiscount.setEnabled(false);
      mDiscountType.setEnabled(false);
      mDiscountTax.setEnabled(false);

      // Setting this also stops the specificPrice replacement further down, so the shown price
      // object is kept.
      readOnly = true;

      // addCustomerView also writes the customer back into specificPrice and shows its removable
      // row.
      if (specificPrice.getCustomer() != null) {
        addCustomerView(specificPrice.getCustomer());
      }
    }

    AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
    alertDialog.setView(v)
        .setNegativeButton(MainApp.getInstance().getString(R.string.order_act_cancel),
            new EmptyDialogClickListener(this));
    // No listener is given here; DialogShowListener attaches the real handler after show, so the
    // dialog is not dismissed automatically when saving fails.
    alertDialog.setPositiveButton(MainApp.getInstance().getString(R.string.btn_save), null);

    AlertDialog dialog = alertDialog.create();
    dialog.setOnShowListener(new DialogShowListener(this, dialog));
    // The window can be null, so the soft-input modes are set only when it exists.
    if (dialog.getWindow() != null) {
      dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
      dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    // A new price gets a fresh object only after the dialog is built, which gives the save handler
    // a non-null target.
    if (!readOnly) {
      specificPrice = new SpecificPrice();
    }
    return dialog;
  }

  /**
   * DatePicker months are zero-based, like Calendar's, so they pass through unchanged. The time is
   * set to 00:00, while seconds and milliseconds keep their current values.
   */
  @Override
  public void onDateSet(DatePicker view, int year, int month, int day) {
    // showDatePicker stored "DATE_FROM" or "DATE_TO" on the picker view; any other tag leaves both
    // fields unchanged.
    String tag = (String) view.getTag();

    Calendar selectedCal = Calendar.getInstance();
    selectedCal.set(year, month, day, 0, 0);

    String date = DateUtils.formatDate(selectedCal.getTime());

    //Convert the formatted date for the matching field
    switch (tag) {
      case "DATE_FROM":
        mDateFrom.setText(DateUtils.formatDbDate(date));
        break;
      case "DATE_TO":
        mDateTo.setText(DateUtils.formatDbDate(date));
        break;
    }
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Clears the binding's view fields and listeners; view-touching methods such as changeCustomer
    // must not run after this.
    unbinder.unbind();
  }

  @Override
  public void onDismiss(DialogInterface dialog) {
    super.onDismiss(dialog);
  }

  /**
   * Must be called before the dialog is created for the price to appear read-only; otherwise
   * onCreateDialog replaces it with a new object.
   */
  public void setSpecificPrice(SpecificPrice specificPrice) {
    this.specificPrice = specificPrice;
  }

  //DATE_FROM or DATE_TO
  private void showDatePicker(String date, String tag) {
    // The fields hold short-date text, which DateUtils.parseDate reads; empty or unparsable text
    // gives today.
    Calendar cal = DateUtils.parseDate(date);

    // The fragment itself receives the chosen date, and the picker opens on the field's current
    // date.
    DatePickerDialog d =
        new DatePickerDialog(getActivity(), this, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
            cal.get(Calendar.DAY_OF_MONTH));
    d.getDatePicker().setTag(tag);
    d.show();
  }

  /**
   * Shows at most one customer row and stores that customer in specificPrice, which must already
   * exist.
   */
  void addCustomerView(Customer customer) {
    // A row already present blocks any further customer until RemoveCustomerClickListener removes
    // it.
    if (mCustomerContainer.getChildCount() != 0) {
      return;
    }

    // A null customer, or one without a customer id, adds nothing.
    if(customer==null){
      return;
    }
    if(customer.getIdCustomer()==null){
      return;
    }


    LayoutInflater inflater = getActivity().getLayoutInflater();
    final View customerItem = inflater.inflate(R.layout.item_specific_price_customer, null, false);
    View iconRemove = customerItem.findViewById(R.id.iconRemove);
    // Each row gets its own removal listener bound to that row's view.
    iconRemove.setOnClickListener(new RemoveCustomerClickListener(this, customerItem));
    ((TextView) customerItem.findViewById(R.id.customerName)).setText(customer.getValue());
    mCustomerContainer.addView(customerItem);

    specificPrice.setCustomer(customer);
  }

  /**
   * Spinner adapter whose labels are group names and whose selected position is read from the
   * spinner it serves. The country and currency adapters below follow the same pattern.
   */
  public class CustomerGroupAdapter extends BaseSpinnerAdapter<CustomerGroup> {

    private List<CustomerGroup> items;
    private Spinner spinner;

    public CustomerGroupAdapter(List<CustomerGroup> objects, Spinner spinner) {
      super(objects);
      this.items = objects;
      this.spinner = spinner;
    }

    @Override
    protected int getSelectedPosition() {
      return spinner.getSelectedItemPosition();
    }

    @Override
    protected String getItemLabel(int position) {
      return items.get(position).getName();
    }
  }

  public class CountryAdapter extends BaseSpinnerAdapter<Country> {

    private List<Country> items;
    private Spinner spinner;

    public CountryAdapter(List<Country> objects, Spinner spinner) {
      super(objects);
      this.items = objects;
      this.spinner = spinner;
    }

    @Override
    protected int getSelectedPosition() {
      return spinner.getSelectedItemPosition();
    }

    @Override
    protected String getItemLabel(int position) {
      return items.get(position).getName();
    }
  }

  public class CurrencyAdapter extends BaseSpinnerAdapter<Currency> {

    private List<Currency> items;
    private Spinner spinner;

    public CurrencyAdapter(List<Currency> objects, Spinner spinner) {
      super(objects);
      this.items = objects;
      this.spinner = spinner;
    }

    @Override
    protected int getSelectedPosition() {
      return spinner.getSelectedItemPosition();
    }

    @Override
    protected String getItemLabel(int position) {
      return items.get(position).getName();
    }
  }

  /**
   * Receives the search result in onResult, which runs from onPostExecute on the main thread.
   */
  interface CustomerListener {

    void onResult(ErrorInfo error);
  }

  /**
   * Runs the find_customer request off the main thread. The class is static, so the task itself
   * holds no reference to the fragment.
   */
  protected static class CustomerSearchTask extends AsyncTask<QueryParams, Void, ErrorInfo> {

    private ServerConnection cancelRequest;

    private CustomerListener listener;

    public CustomerSearchTask(CustomerListener l) {
      this.listener = l;
    }

    @Override
    protected ErrorInfo doInBackground(QueryParams... params) {
      cancelRequest = new ServerConnection();
      cancelRequest.cancel();
      // The request goes to the store connection that is currently selected in MainApp.
      cancelRequest.setStoreConfig(MainApp.getInstance().getCurrentConnection());
      cancelRequest.setParams(params[0]);
      // requestModule blocks until the server answers, which is why it runs in doInBackground; the
      // ErrorInfo result is passed on unchanged.
      ErrorInfo result = cancelRequest.requestModule();
      return result;
    }

    @Override
    protected void onPostExecute(ErrorInfo result) {
      listener.onResult(result);
    }

    /**
     * Before doInBackground has created the connection, this does nothing.
     */
    public void cancel() {
      if (cancelRequest != null) {
        cancelRequest.cancel();
      }
    }
  }
}
