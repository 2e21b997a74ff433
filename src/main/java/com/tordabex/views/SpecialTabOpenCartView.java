/*
 * Editable row for one special-price entry: it shows a Special's price, priority, dates and
 * customer group, and writes user edits back into that same object. Watchers and click handlers
 * from the ButterKnife binding call the change and click methods, and each change notifies the
 * parent, which must be a ColorChangeLinearContainer. setSpecial supplies the Special and the
 * product sections that hold the customer groups; getSpecial, the date pickers and group selection
 * depend on both.
 */
package com.tordabex.views;

import android.app.DatePickerDialog;
import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;

import butterknife.ButterKnife;

import com.Magento.MobileAssistant.R;
import com.tordabex.products.ProductSpinnerAdapter;
import com.tordabex.products.SortableOption;
import com.tordabex.products.barcode.ProductSection;
import com.tordabex.util.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SpecialTabOpenCartView extends LinearLayout implements DatePickerDialog.OnDateSetListener {
  private Context context;
  ProductSpinnerAdapter adapter;
  public int selectedIndex;
  List<Special> specials;
  Special special;
  private List<ProductSection> products;

  public static class Special {

    String product_special_id = "-1";
    public String customer_group_id = "";
    String priority = "";
    String price = "";
    String date_start = "";
    String date_end = "";

    /**
     * Equality compares all six string fields in order and stops at the first difference.
     */
    @Override
    public boolean equals(Object o) {
      Special s = (Special)o;

      if(!this.product_special_id.equals(s.product_special_id)) return false;
      if(!this.customer_group_id.equals(s.customer_group_id)) return false;
      if(!priority.equals(s.priority)) return false;
      if(!price.equals(s.price)) return false;
      if(!date_start.equals(s.date_start)) return false;
      if(!date_end.equals(s.date_end)) return false;

      return true;
    }
  }


  private View rootView;

  /**
   * Store used by getSpecial and the group listener; setSpecial takes its own store id and leaves
   * this field as it is.
   */
  String storeId = "1";

  public SpecialTabOpenCartView(Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);

    initViews(context);
  }

  protected void onPriceChanged(){
    // getSpecial may create a Special here, which needs the product sections from setSpecial.
    getSpecial().price = priceInput.getText().toString();
    if(getParent() != null) {
      ((ColorChangeLinearContainer)getParent()).notifyChanged();
    }
  }

  protected void onPriorityChanged(){
    getSpecial().priority = priorityInput.getText().toString();
    if(getParent() != null) {
      ((ColorChangeLinearContainer)getParent()).notifyChanged();
    }
  }

  protected void onDateStartChanged(){
    // Only a notification: onDateSet stores the Special's date in database form, while this field
    // holds the display text.
    if(getParent() != null) {
      ((ColorChangeLinearContainer)getParent()).notifyChanged();
    }
  }

  protected void onDateEndChanged(){
    if(getParent() != null) {
      ((ColorChangeLinearContainer)getParent()).notifyChanged();
    }
  }

  protected void clickDateStart() {
    // Reads the field directly, so setSpecial must have run before a date field is clicked.
    showDatePicker(special.date_start, "start");
  }

  protected void clickDateEnd() {
    showDatePicker(special.date_end, "end");
  }

  public Special getSpecial() {
    // A row without a Special gets a new one bound to the first customer group of the default
    // store.
    if(special == null){
      special = new Special();
      special.customer_group_id = getCustomerGroups(storeId).get(0).getId();
    }

    return special;
  }

  public void setSpecial(List<ProductSection> products, String storeId, Special special) {
    // The Special is assigned before any setText, because the text watchers fire on these calls
    // and write back through getSpecial.
    this.special = special;
    priceInput.setText(special.price);
    priorityInput.setText(special.priority);

    dateStartInput.setText(DateUtils.formatDbDate(special.date_start));
    dateEndInput.setText(DateUtils.formatDbDate(special.date_end));

    this.products = products;

    List<SortableOption> customerGroups = getCustomerGroups(storeId);


    adapter = new ProductSpinnerAdapter(customerGroups, groupSpinner);
    groupSpinner.setAdapter(adapter);

    // The loop does not break, so the last matching group wins; with no match selectedIndex keeps
    // its earlier value and setSelection is not called.
    for(int i = 0; i < customerGroups.size(); i++){
      if(customerGroups.get(i).getId().equals(this.special.customer_group_id)){
        selectedIndex = i;
        groupSpinner.setSelection(selectedIndex);
      }
    }
  }

  private EditText priceInput;

  private EditText priorityInput;

  private EditText dateStartInput;

  private EditText dateEndInput;

  private Spinner groupSpinner;

  private ImageButton closeButton;


  private void initViews(Context context) {
    this.context = context;

    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    rootView = inflater.inflate(R.layout.item_special_opencart, this, true);

    // inflate with attachToRoot returns this view, so ButterKnife finds
    // SpecialTabOpenCartView_ViewBinding and attaches the date click handlers and text watchers.
    ButterKnife.bind(rootView);

    priceInput = (EditText) rootView.findViewById(R.id.price);
    priorityInput = (EditText) rootView.findViewById(R.id.priority);

    dateStartInput = (EditText) rootView.findViewById(R.id.date_start);
    dateEndInput = (EditText) rootView.findViewById(R.id.date_end);
    groupSpinner = (Spinner) rootView.findViewById(R.id.spinner);
    closeButton = (ImageButton) rootView.findViewById(R.id.btn_close);

    closeButton.setOnClickListener(new RemoveClickListener(this));

    groupSpinner.setOnItemSelectedListener(new GroupSelectedListener(this));
  }

  public SpecialTabOpenCartView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);

    initViews(context);
  }

  List<SortableOption> getCustomerGroups(String storeId) {
    // A section whose title equals the store id supplies the groups; with no matching title the
    // method returns null.
    for(int i = 0; i < products.size(); i++){
      if(products.get(i).getTitle().equals(storeId)) {
        return products.get(i).getItems();
      }
    }

    return null;
  }

  private void showDatePicker(String dateSelected, String type) {
    Calendar date = Calendar.getInstance();
    Date d = null;
    SimpleDateFormat dbFormat = new SimpleDateFormat("yyyy-MM-dd");

    // A blank value or 0000-00-00 counts as no date and the picker opens on today; an unparseable
    // value is logged and also falls back to today.
    if (!TextUtils.isEmpty(dateSelected) && !dateSelected.equals("0000-00-00")) {

      try {
        d = new Date(dbFormat.parse(dateSelected).getTime());
      } catch (ParseException e) {
        e.printStackTrace();
      }
    }
    if (null == d) d = new Date();

    date.setTime(d);
    DatePickerDialog dialog =
        new DatePickerDialog(
                context,
                SpecialTabOpenCartView.this,
                date.get(Calendar.YEAR),
                date.get(Calendar.MONTH),
                date.get(Calendar.DAY_OF_MONTH));
    // The tag tells the shared onDateSet callback which field the picked date belongs to.
    dialog.getDatePicker().setTag(type);
    dialog.show();
  }

  @Override
  public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
    // DatePicker months are zero-based, hence the +1; parts are not zero-padded, so a single-digit
    // month or day gives a shorter string than yyyy-MM-dd, which SimpleDateFormat still parses
    // when the picker reopens.
    String dbDate = year + "-" + (month + 1) + "-" + dayOfMonth;
    String date = (String)datePicker.getTag();
    // Only the two tags set by showDatePicker are handled; any other tag leaves the row unchanged.
    switch(date){
      case "start":
        dateStartInput.setText(DateUtils.formatDbDate(dbDate));
        getSpecial().date_start = dbDate;
        break;
      case "end":
        dateEndInput.setText(DateUtils.formatDbDate(dbDate));
        getSpecial().date_end = dbDate;
        break;
    }
  }
}
