/*
 * Android screen for editing one product combination's fields and its image assignment, acting as
 * the passive view that CombinationEditPresenter drives. bindData receives the combination, its
 * list position, the product's images and the owning CombinationPresenter. onCreate builds the
 * edit presenter, and onViewCreated hands it the combination and images before asking it to fill
 * the fields. Field edits pass through text watchers that validate input and enable the Apply menu
 * item. Apply calls the presenter's save, which writes the values back and then calls this
 * fragment's save to pass the combination to the product presenter, while a date picker fills the
 * availability date and a horizontal list toggles images on or off.
 */
package com.tordabex.products.edit.combinationui;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import app.util.ViewUtils;

import com.Magento.MobileAssistant.R;
import com.tordabex.MainApp;
import com.tordabex.OnePaneActivity;
import com.tordabex.base.detail.DetailFragment;
import com.tordabex.products.edit.combinations.CombinationPresenter;
import com.tordabex.products.edit.combination.model.Combination;
import com.tordabex.products.edit.combination.model.CombinationItemParcelableObject;
import com.tordabex.products.edit.model.ImageModel;
import com.tordabex.util.DateUtils;
import com.tordabex.util.ResponseParser;
import com.tordabex.widgets.ClearableEditText;

import java.util.Calendar;
import java.util.List;

/**
 * Implements OnDateSetListener itself, so every date picker it opens reports back to onDateSet,
 * which chooses the target field by the picker's tag.
 */
public class CombinationEditFragment extends DetailFragment implements CombinationEditView, DatePickerDialog.OnDateSetListener {

    private CheckBox defaultCheckBox;

    //edit texts
    private ClearableEditText referenceField;
    private ClearableEditText ean13Field;
    private ClearableEditText impactOnWeightField;
    private ClearableEditText impactOnPriceField;
    private ClearableEditText costPriceField;
    private ClearableEditText impactOnPricePerUnitField;
    private ClearableEditText minimumQuantityField;
    private ClearableEditText combinationQuantityField;
    private ClearableEditText upcField;
    private ClearableEditText isbnField;

    //dropdown edit texts
    private AppCompatEditText availabilityDateField;

    private ImageAdapter imageAdapter;

    //views
    private RecyclerView imagesRecyclerView;
    private TextView emptyView2;
    private TextView noImagesView;
    private ProgressBar loadingSpinner;
    private ScrollView scrollContainer;

    /**
     * Assigned in onCreateOptionsMenu; setApplyEnabled dereferences it, so Apply can only be
     * toggled once the menu is built.
     */
    private MenuItem applyMenuItem;

    //data from arguments
    private Combination combination;
    /**
     * List index of the combination within the product presenter, supplied by bindData and passed
     * back unchanged by save.
     */
    private int position;
    /**
     * The same list that the image adapter and the edit presenter read, so all three see one set
     * of images.
     */
    private List<ImageModel> images;

    /**
     * Owner of the full combination list; save hands the edited combination to it, and onCreate
     * passes it on to the edit presenter.
     */
    private CombinationPresenter productPresenter;

    private TextInputLayout costPriceLayout;
    private TextInputLayout quantityLayout;
    private TextInputLayout impactOnPriceLayout;
    private TextInputLayout impactOnPricePerUnitLayout;
    private TextInputLayout impactOnWeightLayout;
    private TextInputLayout isbnLayout;

    /**
     * A single watcher shared by the ISBN, EAN13, UPC, reference and availability date fields; it
     * only enables Apply.
     */
    TextWatcher textWatcher;

    public CombinationEditFragment() {
        textWatcher = new CombinationTextWatcher(this);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the combination stored under the key item when the fragment is recreated with
        // saved state.
        if (savedInstanceState != null) {
            combination = savedInstanceState.getParcelable("item");
        }
        // Keeps this instance across configuration changes, so the values bindData stored survive
        // rotation.
        setRetainInstance(true);
        // Creates the edit presenter and gives it the product presenter stored by bindData, so
        // bindData must run before onCreate or applyDefaultCombination has no list to walk.
        presenter = new CombinationEditPresenter(this);
        ((CombinationEditPresenter) presenter).setProductPresenter(productPresenter);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflates into the toolbar's own menu rather than the supplied one, clearing it first so
        // that recreating the menu does not duplicate its items.
        Menu myMenu = toolbar.getMenu();
        myMenu.clear();
        inflater.inflate(R.menu.menu_combination, myMenu);

        applyMenuItem = myMenu.findItem(R.id.action_apply);
        // Apply runs the presenter's save, which validates the fields before anything is stored.
        applyMenuItem.setOnMenuItemClickListener(item -> {
            ((CombinationEditPresenter) presenter).save();
            return true;
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_edit_product_combination, container, false);
        toolbar = rootView.findViewById(R.id.toolbar);
        scrollContainer = rootView.findViewById(R.id.main_container);

        //EmptyView
        emptyView2 = rootView.findViewById(R.id.empty_view);

        //LoadingSpinner
        loadingSpinner = rootView.findViewById(R.id.loading_spinner);

        //Edit texts
        upcField = rootView.findViewById(R.id.upc);
        ean13Field = rootView.findViewById(R.id.ean13OrJan);
        isbnField = rootView.findViewById(R.id.isbn);
        impactOnWeightField = rootView.findViewById(R.id.impactOnWeight);
        impactOnPricePerUnitField = rootView.findViewById(R.id.impactOnPricePerUnitTaxExcl);
        impactOnPriceField = rootView.findViewById(R.id.impactOnPrice);
        costPriceField = rootView.findViewById(R.id.costPrice);
        referenceField = rootView.findViewById(R.id.reference);
        minimumQuantityField = rootView.findViewById(R.id.minimumQuantity);
        availabilityDateField = rootView.findViewById(R.id.availabilityDate);
        combinationQuantityField = rootView.findViewById(R.id.combinationQuantity);
        defaultCheckBox = rootView.findViewById(R.id.isDefaultCombinationCheckBox);
        imagesRecyclerView = rootView.findViewById(R.id.imagesRecyclerView);
        noImagesView = rootView.findViewById(R.id.noImages);
        quantityLayout = rootView.findViewById(R.id.minimumQuantityTextInputLayout);
        costPriceLayout = rootView.findViewById(R.id.costPriceTextInputLayout);
        impactOnPriceLayout = rootView.findViewById(R.id.impactOnPriceTextInputLayout);
        impactOnPricePerUnitLayout = rootView.findViewById(R.id.impactOnPricePerUniTextInputLayout);
        impactOnWeightLayout = rootView.findViewById(R.id.impactOnWeightTextInputLayout);
        isbnLayout = rootView.findViewById(R.id.isbnTextInputLayout);

        ViewUtils.applyFonts(rootView);

        // Tapping the date field opens a picker preset to the field's current text; the tag routes
        // the chosen date back to this field in onDateSet.
        availabilityDateField.setOnClickListener(v ->
                showDatePicker(availabilityDateField.getText().toString(), "AVAILABILITY_DATE"));
        // The checkbox toggles its own check state; the presenter then updates the default flag on
        // every combination of the product.
        defaultCheckBox.setOnClickListener(v ->
                        ((CombinationEditPresenter) presenter).applyDefaultCombination());

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ((AppCompatActivity) activity).setSupportActionBar(toolbar);
        // In two-pane mode the drawer indicator is left as is.
        if (!MainApp.getInstance().isTwoPane())
            ((OnePaneActivity) activity).drawerToggle.setDrawerIndicatorEnabled(false);

        // Thumbnails scroll horizontally, and setHasFixedSize(false) lets the list re-measure
        // itself when the adapter content changes.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        imagesRecyclerView.setLayoutManager(layoutManager);
        imagesRecyclerView.setHasFixedSize(false);
        // The adapter shares the images list and asks the presenter whether each image is
        // selected, so a toggle only needs notifyItemChanged.
        imageAdapter = new ImageAdapter(images, (CombinationEditPresenter) presenter);
        imagesRecyclerView.setAdapter(imageAdapter);

        // ISBN is shown only when the connection reports an app version comparing at or above 1.7;
        // the presenter applies the same check when reading and writing ISBN.
        if (ResponseParser.compareVersions(MainApp.getInstance().getCurrentConnection().getAppVersion(), "1.7") >= 0) {
            isbnLayout.setVisibility(View.VISIBLE);
        } else {
            isbnLayout.setVisibility(View.GONE);
        }

        ((CombinationEditPresenter) presenter).setCombination(combination);
        ((CombinationEditPresenter) presenter).setImages(images);
        ((CombinationEditPresenter) presenter).populateFields();
    }

    @Override
    public void setTitle(String title) {
        // In two-pane mode the title goes to the in-layout text view instead of the toolbar.
        if (!MainApp.getInstance().isTwoPane()) {
            toolbar.setTitle(title);
        } else {
            ((TextView) rootView.findViewById(R.id.title_product_combination))
                    .setText(getResources().getString(R.string.title_edit, title));
        }
    }

    @Override
    public void setDefaultChecked(boolean isChecked) {
        defaultCheckBox.setChecked(isChecked);
    }

    @Override
    public void setApplyEnabled(boolean isEnabled) {
        applyMenuItem.setEnabled(isEnabled);
    }

    @Override
    public void setLoadingVisible(boolean isVisible) {
        if (isVisible) {
            loadingSpinner.setVisibility(View.VISIBLE);
        } else {
            loadingSpinner.setVisibility(View.GONE);
        }
    }

    @Override
    public void setEmptyVisible(boolean isVisible) {
        if (isVisible) {
            emptyView2.setVisibility(View.VISIBLE);
        } else {
            emptyView2.setVisibility(View.GONE);
        }
    }

    @Override
    public void setQuantityError(boolean isEnabled) {
        if (isEnabled) {
            // Shows the message on the minimum quantity layout; LeadingZeroTextWatcher clears it
            // again on the next edit of either quantity field.
            quantityLayout.setErrorEnabled(true);
            quantityLayout.setError(context.getString(R.string.msg_error_quantity_for_sale));
        } else {
            quantityLayout.setErrorEnabled(false);
        }
    }

    @Override
    public String getMinimumQuantity() {
        // Returns the raw field text; the presenter treats empty text as zero and parses anything
        // else as an int.
        return minimumQuantityField.getText().toString();
    }

    @Override
    public void goBack() {
        // getActivity is null once the fragment is detached, and the back press is skipped in that
        // case.
        if (getActivity() != null) {
            getActivity().onBackPressed();
        }
    }

    @Override
    public void save() {
        // Called by the presenter after it has written the field values into combination; the
        // product presenter receives that same object along with its list position.
        productPresenter.updateCombination(combination, position);
    }

    @Override
    public String getCombinationQuantity() {
        return combinationQuantityField.getText().toString();
    }

    @Override
    public void setCombinationQuantity(String quantity) {
        combinationQuantityField.setText(quantity);
    }

    @Override
    public String getImpactOnPrice() {
        return impactOnPriceField.getText().toString();
    }

    @Override
    public void setImpactOnWeight(String weight) {
        impactOnWeightField.setText(weight);
    }

    @Override
    public void bindData(Object data) {
        // A CombinationItemParcelableObject carries everything the screen needs; any other data
        // yields a blank Combination and keeps the previous position, images and product
        // presenter.
        if (data instanceof CombinationItemParcelableObject) {
            combination = ((CombinationItemParcelableObject) data).getCombination();
            position = ((CombinationItemParcelableObject) data).getPosition();
            images = ((CombinationItemParcelableObject) data).getImages();
            productPresenter = ((CombinationItemParcelableObject) data).getPresenter();
        } else {
            this.combination = new Combination();
        }
        // presenter is null before onCreate; once it exists, the new combination is pushed in and
        // loadData blanks the fields, then refills them.
        if (presenter != null) {
            ((CombinationEditPresenter) presenter).setCombination(combination);
            presenter.loadData();
        }
    }

    private void showDatePicker(String date, String tag) {
        // DateUtils.parseDate reads the field's short-date text; empty or unparsable text gives
        // today.
        Calendar currentDate = DateUtils.parseDate(date);
        // DatePickerDialog uses zero-based months like Calendar, so the month passes through
        // unchanged.
        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(),
                this, currentDate.get(Calendar.YEAR),
                currentDate.get(Calendar.MONTH),
                currentDate.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.getDatePicker().setTag(tag);
        datePickerDialog.show();
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
        String tag = (String) datePicker.getTag();
        Calendar newDate = Calendar.getInstance();
        // Hour and minute are set to zero, and only the date is then formatted into the field.
        newDate.set(year, monthOfYear, dayOfMonth, 0, 0);
        String s = DateUtils.formatDate(newDate.getTime());
        if (tag.equals("AVAILABILITY_DATE")) {
            // Setting the text fires the shared text watcher, which enables Apply once the
            // watchers are attached.
            availabilityDateField.setText(s);
        }
    }

    @Override
    public String getImpactOnWeight() {
        return impactOnWeightField.getText().toString();
    }

    public void setIsbn(String isbn) {
        isbnField.setText(isbn);
    }

    public String getIsbn() {
        return isbnField.getText().toString();
    }

    public void setUpc(String upc) {
        upcField.setText(upc);
    }

    public String getUpc() {
        return upcField.getText().toString();
    }

    public void setCostPrice(String costPrice) {
        costPriceField.setText(costPrice);
    }

    public void setContentVisible(boolean isVisible) {
        if (isVisible) {
            scrollContainer.setVisibility(View.VISIBLE);
        } else {
            scrollContainer.setVisibility(View.GONE);
        }
    }

    public void setReference(String reference) {
        referenceField.setText(reference);
    }

    public void setNoImagesVisible(boolean isVisible) {
        if (isVisible) {
            noImagesView.setVisibility(View.VISIBLE);
        } else {
            noImagesView.setVisibility(View.GONE);
        }
    }

    public void setEan13(String ean13) {
        ean13Field.setText(ean13);
    }

    public String getEan13() {
        return ean13Field.getText().toString();
    }

    public String getReference() {
        return referenceField.getText().toString();
    }

    public String getCostPrice() {
        return costPriceField.getText().toString();
    }

    public void setMinimumQuantity(String minimumQuantity) {
        minimumQuantityField.setText(minimumQuantity);
    }

    public void setImpactOnPrice(String impactOnPrice) {
        impactOnPriceField.setText(impactOnPrice);
    }

    public void setImpactOnPricePerUnit(String impactOnPricePerUnit) {
        impactOnPricePerUnitField.setText(impactOnPricePerUnit);
    }

    public String getImpactOnPricePerUnit() {
        return impactOnPricePerUnitField.getText().toString();
    }

    public void setAvailabilityDate(String availabilityDate) {
        availabilityDateField.setText(availabilityDate);
    }

    public String getAvailabilityDate() {
        return availabilityDateField.getText().toString();
    }

    public void notifyItemChanged(int itemId) {
        // Rebinds one thumbnail so that its selected icon reflects the presenter's updated
        // assignment.
        imageAdapter.notifyItemChanged(itemId);
    }

    /**
     * Called by populateFields after the fields are filled, so the initial setText calls do not
     * enable Apply.
     */
    public void addTextWatchers() {
        // Both quantity fields strip leading zeros; the four decimal fields validate their format
        // and show errors on their own layouts.
        combinationQuantityField.addTextChangedListener(new LeadingZeroTextWatcher(combinationQuantityField));
        minimumQuantityField.addTextChangedListener(new LeadingZeroTextWatcher(minimumQuantityField));
        costPriceField.addTextChangedListener(new DecimalTextWatcher(costPriceLayout, costPriceField));
        impactOnPriceField.addTextChangedListener(new DecimalTextWatcher(impactOnPriceLayout, impactOnPriceField));
        impactOnPricePerUnitField.addTextChangedListener(new DecimalTextWatcher(impactOnPricePerUnitLayout, impactOnPricePerUnitField));
        impactOnWeightField.addTextChangedListener(new DecimalTextWatcher(impactOnWeightLayout, impactOnWeightField));
        isbnField.addTextChangedListener(textWatcher);
        ean13Field.addTextChangedListener(textWatcher);
        upcField.addTextChangedListener(textWatcher);
        referenceField.addTextChangedListener(textWatcher);
        availabilityDateField.addTextChangedListener(textWatcher);
    }

    /**
     * Flags decimal text that begins with a point or is exactly 0., showing the error on its
     * layout; any other text clears the error and enables Apply.
     */
    private class DecimalTextWatcher implements TextWatcher {

        TextInputLayout layout;
        EditText field;

        DecimalTextWatcher(TextInputLayout layout, EditText field) {
            this.layout = layout;
            this.field = field;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // Reads the field itself, trimmed, rather than the callback's sequence: .5 and 0.
            // raise the error, while 0.5 and 12 clear it, and text in error does not enable Apply.
            String str = field.getText().toString().trim();
            // Reject values with a leading decimal point or an unfinished "0."
            if (str.startsWith(".") || str.equals("0.")) {
                layout.setErrorEnabled(true);
                layout.setError(context.getString(R.string.msg_error_decimal_input));
            } else {
                CombinationEditPresenter presenter = (CombinationEditPresenter) CombinationEditFragment.this.presenter;
                presenter.enableApply();
                layout.setErrorEnabled(false);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    }

    /**
     * Keeps the integer quantity fields free of leading zeros and enables Apply on every change.
     */
    private class LeadingZeroTextWatcher implements TextWatcher {

        private EditText field;

        public LeadingZeroTextWatcher(EditText field) {
            this.field = field;
        }

        /**
         * Clears the minimum quantity error before any edit to either quantity field, so an error
         * shown by save disappears as soon as the user types.
         */
        @Override
        public void beforeTextChanged(CharSequence s, int start, int before, int count) {
            //revert the error
            setQuantityError(false);
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            CombinationEditPresenter presenter = (CombinationEditPresenter) CombinationEditFragment.this.presenter;
            presenter.enableApply();
        }

        @Override
        public void afterTextChanged(Editable editable) {
            String str = editable.toString();
            // Drops one leading zero per pass; setText re-enters this watcher, so 007 becomes 07
            // and then 7. A lone 0 is kept because the length must exceed 1, and the cursor moves
            // to the end after each rewrite.
            if (editable.length() > 1 && editable.toString().startsWith("0")) {
                field.setText(str.substring(1));
                field.setSelection(field.getText().length());
            }
        }
    }


}
