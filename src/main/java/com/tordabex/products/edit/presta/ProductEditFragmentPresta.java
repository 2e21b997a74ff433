/*
 * Binds a product edit form to a ProductEditPresenterPresta. The presenter fills the views through
 * the SpecificPriceView setters, and each change or click handler writes one edited value back
 * into the object returned by uploadImages(). The presenter is created in onViewCreated, while
 * bindData may arrive before or after it, so both places hand over the product id. Switching
 * between a simple product and one with combinations shows or hides the quantity rows through
 * launchCamera, which picks the rows by the connected module version. Images, specific prices and
 * priority spinners are built as views at runtime and appended to their containers.
 */
package com.tordabex.products.edit.presta;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.SwitchCompat;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.Magento.MobileAssistant.R;
import com.tordabex.MainApp;
import com.tordabex.ModuleVersionChecker;
import com.tordabex.OnePaneActivity;
import com.tordabex.TwoPaneActivity;
import com.tordabex.pickup.BaseSpinnerAdapter;
import com.tordabex.products.ProductModel;
import com.tordabex.products.edit.MyBaseEditFragment;
import com.tordabex.products.edit.combinations.CombinationsFragment;
import com.tordabex.products.edit.model.ImageModel;
import com.tordabex.products.edit.model.ValueText;
import com.tordabex.products.edit.presta.model.Manufacturer;
import com.tordabex.products.edit.presta.model.ProductObjectForCombinations;
import com.tordabex.products.edit.presta.model.SpecificPrice;
import com.tordabex.util.DateUtils;
import com.tordabex.util.MediaHelper;
import com.tordabex.util.ResponseParser;

import app.util.ViewUtils;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class ProductEditFragmentPresta extends MyBaseEditFragment implements SpecificPriceView {
    protected TextView mReference;
    protected TextView mDescriptionShort;
    protected EditText mFriendlyURL;
    protected EditText minimumQuantity;
    protected Spinner behaviorWhenOutOfStock;
    protected EditText labelInStock;
    protected EditText labelOutOfStock;
    protected EditText availabilityDate;
    protected LinearLayout mPriorityContainer;
    protected TextView costPrice;
    protected Button btnOpenCombinations;
    protected CheckBox appllyToAllProducts;
    protected TextView mMetaTitle;
    protected Spinner manufacturerSpinner;
    protected TextView mMetaDescription;
    protected SwitchCompat enableProduct;
    TextView productIdTitle;
    TextView productIdValue;
    ProductEditPresenterPresta prestaPresenter;

    ProductModel product;

    LinearLayout mSpecificPriceContainer;
    protected Spinner mTaxClassesSpinner;
    /**
     * One listener instance serves every priority spinner built in showPriorities.
     */
    AdapterView.OnItemSelectedListener priorityItemSelectedListener = new PriorityItemSelectedListener(this);
    /**
     * Tax rule adapter, created on the first setTaxRules call and reused after that.
     */
    private SpinnerValueAdapter adapter;
    /**
     * Kept as a single instance so setFriendlyUrlWatching can remove exactly the watcher it added.
     */
    TextWatcher friendlyUrlWatcher = new FriendlyUrlWatcher(this);
    /**
     * Shared by every image view that showImages creates.
     */
    private View.OnClickListener imageClickListener = new ImageMenuClickListener(this);
    View mCombinationCollapseContainer;

    /**
     * Rebuilt on each setManufacturer call.
     */
    private ManufacturerAdapter manufacturerAdapter;

    protected LinearLayout mImagesList;
    protected ImageButton mAddImage;

    protected TextView mDescription;


    private void showDatePicker(String date) {
        // The current field text picks the date the dialog opens on. Calendar.MONTH is zero-based,
        // which is what DatePickerDialog expects.
        Calendar selected = DateUtils.parseDate(date);
        new DatePickerDialog(getActivity(), new AvailabilityDateSetListener(this),
                selected.get(Calendar.YEAR),
                selected.get(Calendar.MONTH),
                selected.get(Calendar.DAY_OF_MONTH)).show();
    }

    private ImageView createImageView() {
        // Each thumbnail is a 100dp square with 4dp margins on the left and right, converted to
        // pixels for the current screen density.
        final int picSize = MediaHelper.dpToPx(100, this.getResources());
        final int margin = MediaHelper.dpToPx(4, this.getResources());
        ImageView image = new ImageView(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(picSize, picSize);
        params.setMargins(margin, 0, margin, 0);
        image.setLayoutParams(params);

        // setBackground exists from API 16; older devices fall back to setBackgroundDrawable with
        // the same border drawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            image.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.image_border));
        } else {
            image.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.image_border));
        }

        return image;
    }

    /**
     * In two-pane mode the host is a TwoPaneActivity, otherwise a OnePaneActivity. The casts
     * depend on this pairing.
     */
    private void openCombinationScreen() {
        // Both branches hand the combinations screen the same bundle: the edited product object,
        // the bound ProductModel and the presenter's edit objects.
        if (MainApp.getInstance().isTwoPane()) {
            ((TwoPaneActivity) activity).openFragment(666, new ProductObjectForCombinations(prestaPresenter.uploadImages(), product, prestaPresenter.getEditObjects()));
        } else {
            CombinationsFragment combinationsFragment = new CombinationsFragment();
            combinationsFragment.setProductObject(new ProductObjectForCombinations(prestaPresenter.uploadImages(), product, prestaPresenter.getEditObjects()));
            ((OnePaneActivity) activity).showFragment("ProductCombinationListFragment", combinationsFragment);
        }
    }

    @Override
    public void clearImages() {
        mImagesList.removeAllViews();
    }

    /**
     * The product id views are bound only in two-pane mode, so they are touched only under the
     * same check.
     */
    @Override
    public void cancelUpload() {
        if (MainApp.getInstance().isTwoPane()) {
            // A positive id is shown as the value. An id of zero or below relabels the title as a
            // new product instead.
            if (prestaPresenter.uploadImages().getId() > 0) {
                productIdValue.setText(String.valueOf(prestaPresenter.uploadImages().getId()));
            } else {
                productIdTitle.setText(getActivity().getResources().getString(R.string.new_product));

            }
        }
    }

    @Override
    public void clearSpecificPrices() {
        mSpecificPriceContainer.removeAllViews();
    }

    // Which quantity fields are toggled depends on the module version of the connected shop
    public void launchCamera(boolean taskDescriptionEnabled)
    {
        // At 1.7 or above, the whole quantity container is toggled as one. Between 1.6 and 1.7,
        // four rows are toggled, including the out-of-stock behaviour row. Otherwise only three
        // rows are toggled and that row is left as it is. Each branch re-reads the version from
        // the current connection.
        if (ResponseParser.compareVersions(MainApp.getInstance().getCurrentConnection().getAppVersion(), "1.7") >= 0) {
            if (taskDescriptionEnabled)
                mProductQuantityContainer.setVisibility(View.VISIBLE);
            else
                mProductQuantityContainer.setVisibility(View.GONE);
        } else if ((ResponseParser.compareVersions(MainApp.getInstance().getCurrentConnection().getAppVersion(), "1.7") == -1)
                && (ResponseParser.compareVersions(MainApp.getInstance().getCurrentConnection().getAppVersion(), "1.6") == 1)) {
            if (taskDescriptionEnabled) {
                mProductQuantityRow.setVisibility(View.VISIBLE);
                mMinimumQuantityRow.setVisibility(View.VISIBLE);
                mAvailabilityDateRow.setVisibility(View.VISIBLE);
                mBehaviorWhenOutOfStockRaw.setVisibility(View.VISIBLE);
            } else {
                mProductQuantityRow.setVisibility(View.GONE);
                mMinimumQuantityRow.setVisibility(View.GONE);
                mAvailabilityDateRow.setVisibility(View.GONE);
                mBehaviorWhenOutOfStockRaw.setVisibility(View.GONE);
            }
        } else {
            if (taskDescriptionEnabled) {
                mProductQuantityRow.setVisibility(View.VISIBLE);
                mMinimumQuantityRow.setVisibility(View.VISIBLE);
                mAvailabilityDateRow.setVisibility(View.VISIBLE);
            } else {
                mProductQuantityRow.setVisibility(View.GONE);
                mMinimumQuantityRow.setVisibility(View.GONE);
                mAvailabilityDateRow.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void setHasCombinations(boolean enabled) {
        RadioButton selectedRadioButton;

        // Enabled hides the quantity fields, checks the combination radio, shows the button that
        // opens combinations and marks the presenter as updating. Disabled reverses each of those
        // steps.
        if (enabled) {
            launchCamera(false);
            selectedRadioButton = (RadioButton) rootView.findViewById(R.id.radioProductWithCombination);
            selectedRadioButton.setChecked(enabled);
            btnOpenCombinations.setVisibility(View.VISIBLE);
            prestaPresenter.setUpdating(true);
        } else {
            launchCamera(true);
            selectedRadioButton = (RadioButton) rootView.findViewById(R.id.radioSimpleProduct);
            selectedRadioButton.setChecked(true);
            btnOpenCombinations.setVisibility(View.GONE);
            prestaPresenter.setUpdating(false);
        }

    }

    public class ManufacturerAdapter extends BaseSpinnerAdapter<Manufacturer> {

        private List<Manufacturer> manufacturers;
        private Spinner spinner;

        public ManufacturerAdapter(List<Manufacturer> manufacturers, Spinner spinner) {
            super(manufacturers);
            this.manufacturers = manufacturers;
            this.spinner = spinner;
        }

        @Override
        protected int getSelectedPosition() {
            // The selected position comes straight from the spinner this adapter is attached to.
            return spinner.getSelectedItemPosition();
        }

        @Override
        protected String getItemLabel(int position) {
            // Each spinner label is the manufacturer's value text.
            return manufacturers.get(position).getValue();
        }
    }

    protected void chageLanguageSpinnerSelectedItem() {
        // Forwards the tax spinner's position, not an item id, to the presenter.
        prestaPresenter.onTaxRuleSelected(mTaxClassesSpinner.getSelectedItemPosition());
    }

    protected void changeApplyToAllProducts() {
        // The checkbox is stored as 1 when checked and 0 otherwise.
        getPresenter().uploadImages().setApplyToAll(appllyToAllProducts.isChecked() ? 1 : 0);
    }

    protected void changeAvailabilityDate() {
        // The field holds formatted date text and is stored as epoch seconds; setAvailabilityDate
        // does the reverse with formatTimestamp.
        prestaPresenter.uploadImages().setAvailabilityDate(DateUtils.parseToEpochSeconds(availabilityDate.getText().toString()));
    }

    protected void changeAvailiabilityDate() {
        getPresenter().uploadImages().setAvailabilityDate(DateUtils.parseToEpochSeconds(availabilityDate.getText().toString()));
    }

    protected void changeCostPrice() {
        // An empty field leaves the stored cost price untouched. Otherwise the number is rewritten
        // with six decimals and a dot separator, so "12.5" is stored as "12.500000". Text that is
        // not a number makes parseDouble throw NumberFormatException.
        if (!costPrice.getText().toString().isEmpty())
            prestaPresenter.uploadImages().setCostPriceTaxExcluded((String.format(Locale.US, "%.6f", Double.parseDouble(costPrice.getText().toString()))));
    }

    protected void changeDescription() {
        prestaPresenter.uploadImages().setDescription(mDescription.getText().toString());
    }

    protected void changeDescriptionShort() {
        prestaPresenter.uploadImages().setDescriptionShort(mDescriptionShort.getText().toString());
    }

    protected void changeEan13OrJan() {
        prestaPresenter.uploadImages().setEan13OrJan(mEan13OrJan.getText().toString());
    }

    protected void changeEnableProduct() {
        // Status is stored as the string "1" when the switch is on and "0" when it is off.
        prestaPresenter.uploadImages().setStatus(String.valueOf(mEnableProduct.isChecked() ? 1 : 0));
    }

    protected void changeIsbn() {
        prestaPresenter.uploadImages().setIsbn(mIsbn.getText().toString());
    }

    protected void changeLabelInstock() {
        prestaPresenter.uploadImages().setInStock(labelInStock.getText().toString());
    }

    protected void changeLabelOutOfStock() {
        prestaPresenter.uploadImages().setOutOfStock(labelOutOfStock.getText().toString());
    }

    protected void changeMetaDescription() {
        prestaPresenter.uploadImages().setMetaDescription(mMetaDescription.getText().toString());
    }

    protected void changeMetaTitle() {
        prestaPresenter.uploadImages().setMetaTitle(mMetaTitle.getText().toString());
    }

    protected void changeMinimum_quantity() {
        String minimumValue = minimumQuantity.getText().toString();
        // An empty field is treated as 0 and written back to the view, so the form and the stored
        // value agree.
        if (minimumValue.isEmpty()) {
            minimumValue = "0";
            minimumQuantity.setText("0");
        }
        prestaPresenter.uploadImages().setMinimumQuantity(minimumValue);
    }

    protected void changeName() {
        String productName = mProductName.getText().toString();
        // An empty name is still stored; the error marker on the field is the only response.
        if (productName.isEmpty()) {
            mProductName.setError(getString(R.string.product_name_cannot_be_empty));
        }
        prestaPresenter.uploadImages().setName(productName);
    }

    protected void changePrice() {
        String price = mPrice.getText().toString();
        // Uses the same empty handling as minimum quantity, with "0.0" as the default price.
        if (price.isEmpty()) {
            price = "0.0";
            mPrice.setText("0.0");
        }
        prestaPresenter.uploadImages().setPriceTaxExcluded(price);
    }

    protected void changeQuantity() {
        String productQuantity = mQuantity.getText().toString();
        if (productQuantity.isEmpty()) {
            productQuantity = "0";
            mQuantity.setText("0");
        }
        prestaPresenter.uploadImages().setQuantity(productQuantity);
    }

    protected void changeReference() {
        prestaPresenter.uploadImages().setReference(mReference.getText().toString());
    }

    protected void changeUpc() {
        prestaPresenter.uploadImages().setUpc(mUpc.getText().toString());
    }

    protected void clickAddImage() {
        // The menu is anchored on the add button; ImageSourceMenuListener handles the chosen image
        // source.
        PopupMenu popup = new PopupMenu(getContext(), mAddImage);
        popup.getMenuInflater().inflate(R.menu.menu_add_image, popup.getMenu());
        popup.setOnMenuItemClickListener(new ImageSourceMenuListener(this));
        popup.show();
    }

    protected void clickAddSpecific() {
        SpecificPriceDialogFragment fragment = new SpecificPriceDialogFragment();
        // This fragment is set as the dialog's target with request code 1, which gives the dialog
        // a way back to it.
        fragment.setTargetFragment(ProductEditFragmentPresta.this, 1);
        fragment.show(getFragmentManager(), "dialog");
    }

    protected void clickAvailiabilityDate() {
        // Opens the picker on the date currently shown in the field.
        showDatePicker(availabilityDate.getText().toString());
    }

    @Override
    public void showSpecificPrices(List<SpecificPrice> list) {
        // Rows are appended, so clearSpecificPrices has to run first or a reload shows duplicates.
        for (SpecificPrice price : list) {
            showSpecificPrice(price);
        }
    }

    public void deleteImage() {
        // Asks before switching to a simple product. OK calls applyPending(true), while Cancel and
        // dismissing the dialog both call applyPending(false), so every way out reports a
        // decision.
        new AlertDialog.Builder(context)
                .setMessage(R.string.delete_all_combinations_dialog_request)
                .setPositiveButton(R.string.positive_button, (dialog, id) -> prestaPresenter.applyPending(true))
                .setNegativeButton(R.string.cancel, (dialog, id) -> prestaPresenter.applyPending(false))
                .setOnCancelListener(dialog -> prestaPresenter.applyPending(false))
                .create().show();
    }

    public ProductEditPresenterPresta getPresenter() {
        return prestaPresenter;
    }


    @Override
    public void setCombinationsSectionVisible(boolean show) {
        if (show) {
            mCombinationCollapseContainer.setVisibility(View.VISIBLE);
        } else {
            mCombinationCollapseContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void setEditable(boolean editable) {
        // Both radio buttons and the combinations button follow the same flag.
        rootView.findViewById(R.id.radioSimpleProduct).setEnabled(editable);
        rootView.findViewById(R.id.radioProductWithCombination).setEnabled(editable);
        btnOpenCombinations.setEnabled(editable);
    }

    @Override
    public void setCostPrice(String customerName) {
        costPrice.setText(customerName);
    }

    @Override
    public void setProductEnabled(boolean visibleFlag) {
        enableProduct.setChecked(visibleFlag);
    }

    @Override
    public void setReference(String message) {
        mReference.setText(message);
    }

    @Override
    public void setFriendlyUrl(String message) {
        mFriendlyURL.setText(message);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result that carries data is used; the "barcode" extra and the request
        // code are forwarded together.
        if (resultCode == Activity.RESULT_OK && data != null) {
            prestaPresenter.setCode(data.getStringExtra("barcode"), requestCode);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // rootView is set before super.onCreateView runs. The base method's return value is
        // dropped and this layout's root is returned instead.
        rootView = inflater.inflate(R.layout.fragment_product_edit_prestashop, container, false);

        super.onCreateView(inflater, container, savedInstanceState);

        // Binding comes after inflation because ButterKnife looks the views up in rootView.
        ButterKnife.bind(this, rootView);


        // Bound only in two-pane mode. Elsewhere these fields stay null.
        if (MainApp.getInstance().isTwoPane()) {
            productIdTitle = (TextView) rootView.findViewById(R.id.productIdTitle);
            productIdValue = (TextView) rootView.findViewById(R.id.productIdValue);
        }


        // Fonts are applied last, over the whole inflated tree.
        ViewUtils.applyFonts(rootView);

        return rootView;
    }

    public void onRadioButtonClicked(RadioButton view) {
        boolean checked = view.isChecked();
        // Check which radio button was clicked
        switch (view.getId()) {
            case R.id.radioSimpleProduct:
                if (checked) {
                    // Picking simple while the presenter is updating a product that has
                    // combinations asks first, through deleteImage, instead of switching at once;
                    // the presenter's reply decides what follows.
                    if (prestaPresenter.getUpdating() && prestaPresenter.uploadImages().isHasCombination())
                        deleteImage();
                    else {
                        btnOpenCombinations.setVisibility(View.GONE);
                        launchCamera(true);
                    }
                }
                break;
            case R.id.radioProductWithCombination:
                // Choosing combinations needs no confirmation: it shows the button, hides the
                // quantity fields and marks the presenter as updating.
                if (checked) {
                    btnOpenCombinations.setVisibility(View.VISIBLE);
                    launchCamera(false);
                    prestaPresenter.setUpdating(true);
                }
                break;
        }
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The presenter exists only from here on, so any handler that runs before this point sees
        // prestaPresenter as null.
        this.presenter = new ProductEditPresenterPresta(this);
        prestaPresenter = ((ProductEditPresenterPresta) presenter);
        // bindData may have run first. If so, the product id is passed now; otherwise bindData
        // passes it later.
        if (product != null) prestaPresenter.setProductId(product.getProduct_id());
    }


    protected void openCombinations() {
        // Below the required module version, an update prompt is shown and the form falls back to
        // a simple product, so the combinations screen never opens.
        if (!ModuleVersionChecker.getInstance().meetsMinVersion(5012)) {
            ModuleVersionChecker.getInstance().showRequiresUpdate(getActivity(), getContext(), 5012);
            setHasCombinations(false);
            return;
        }
        openCombinationScreen();
    }

    @Override
    public void setMetaTitle(String message) {
        mMetaTitle.setText(message);
    }

    @Override
    public void setInStockLabel(String message) {
        labelInStock.setText(message);

    }

    @Override
    public void setDescription(String message) {
        mDescription.setText(message);
    }

    /**
     * Stores the selected item id as a string. This is the reverse of setOutOfStockBehaviour, which
     * treats the string as a position.
     */
    protected void selectBehaviour() {
        prestaPresenter.uploadImages().setAvailableForOrder(String.valueOf(behaviorWhenOutOfStock.getSelectedItemId()));
    }

    @Override
    public void setMinimumQuantity(String message) {
        minimumQuantity.setText(message);
    }

    @Override
    public void setOutOfStockBehaviour(String message) {
        // An empty string selects the first entry. Any other value must parse as an integer and is
        // used as the spinner position, so "2" selects the third entry.
        if (message.equals("")) {
            behaviorWhenOutOfStock.setSelection(0);
        } else {
            behaviorWhenOutOfStock.setSelection(Integer.valueOf(message));
        }
    }

    @Override
    public void setShortDescription(String message) {
        mDescriptionShort.setText(message);
    }

    @Override
    public void setManufacturer(String message) {
        // A fresh adapter is built on each call from the presenter's manufacturer list.
        manufacturerAdapter = new ManufacturerAdapter(
                getPresenter().getEditObjects().getManufacturers(),
                manufacturerSpinner
        );
        manufacturerSpinner.setAdapter(manufacturerAdapter);

        // The stored value is matched by indexOf against a new Manufacturer built from it, so the
        // match rests on Manufacturer's equals.
        manufacturerSpinner.setSelection(getPresenter().getEditObjects().getManufacturers().indexOf(new Manufacturer(message)));
        // The listener is attached only after the selection has been set.
        manufacturerSpinner.setOnItemSelectedListener(new ManufacturerSelectedListener(this));
    }

    @Override
    public void setMetaDescription(String message) {
        mMetaDescription.setText(message);

    }

    @Override
    public void setOutOfStockLabel(String message) {
        labelOutOfStock.setText(message);

    }

    public void editSpecificPrice(SpecificPrice price) {
        prestaPresenter.editSpecificPrice(price);
    }

    @Override
    public void close() {
        // Once the fragment is detached, getActivity() is null and closing does nothing.
        if (getActivity() != null)
            getActivity().onBackPressed();
    }

    @Override
    public void bindData(Object model) {
        // Stores the product; the id reaches the presenter here only if onViewCreated has already
        // created it.
        this.product = (ProductModel) model;
        if (prestaPresenter != null) prestaPresenter.setProductId(product.getProduct_id());
    }


    @SuppressLint("RestrictedApi")
    @Override
    public void showPriorities(List<String> names) {
        // Old spinners are removed first, so each call rebuilds the whole list.
        mPriorityContainer.removeAllViews();

        for (int i = 0; i < names.size(); i++) {
            // Entries named id_customer get no spinner.
            if (names.get(i).equals("id_customer")) {
                continue;
            }


            String[] items = getResources().getStringArray(R.array.priorityManagment);
            AppCompatSpinner spinner = new AppCompatSpinner(getActivity());
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                    android.R.layout.simple_spinner_dropdown_item, items);
            spinner.setAdapter(adapter);
            // The view id is the index into names, not a running count, so a skipped id_customer
            // leaves a gap in the ids.
            spinner.setId(i);

            // The spinner starts on the item whose field name equals this entry. When several
            // items match, the last one wins, and every position from 3 up maps to id_group.
            for (int j = 0; j < items.length; j++)
                if (getPriorityFieldName(j).equals(names.get(i)))
                    spinner.setSelection(j);
            spinner.setSupportBackgroundTintList(ContextCompat.getColorStateList(context, R.color.solid_black));
            spinner.setOnItemSelectedListener(priorityItemSelectedListener);
            mPriorityContainer.addView(spinner);
        }
    }

    String getPriorityFieldName(int position) {
        // Positions 0 to 2 map to shop, currency and country; every other position, negative ones
        // included, maps to id_group.
        switch (position) {
            case 0:
                return "id_shop";
            case 1:
                return "id_currency";
            case 2:
                return "id_country";
            default:
                return "id_group";
        }
    }

    @Override
    public void setTaxRules(List<ValueText> options) {
        // Only the first call creates the adapter. Later calls just notify it, so it keeps the
        // list it was built with, and any changes must be made to that same list.
        if (adapter == null) {
            adapter = new SpinnerValueAdapter(options, mTaxClassesSpinner);
            mTaxClassesSpinner.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setFriendlyUrlWatching(boolean visible) {
        // Adding and removing use the same watcher instance; two calls with true in a row would
        // attach it twice.
        if (visible) mFriendlyURL.addTextChangedListener(friendlyUrlWatcher);
        else mFriendlyURL.removeTextChangedListener(friendlyUrlWatcher);
    }

    @Override
    public void selectTaxRule(int progress) {
        // Passing false selects the item without animation.
        mTaxClassesSpinner.setSelection(progress, false);
    }

    /**
     * A null list is ignored. Images are appended to whatever is already shown, so clearImages
     * must run before a reload.
     */
    @Override
    public void showImages(List<ImageModel> list) {
        if (list == null) return;

        for (int i = 0; i < list.size(); i++) {
            ImageView image = createImageView();
            // The image id string must parse as an integer. It becomes the view id, and every
            // image view shares one click listener.
            image.setId(Integer.valueOf(list.get(i).getImageId()));
            image.setOnClickListener(imageClickListener);
            // MediaHelper loads the picture from its URL into the view; the two null arguments are
            // passed as they are.
            MediaHelper.loadImageWithProgress(getContext(), list.get(i).getImageUrl(), null, image, null);

            mImagesList.addView(image);
        }
    }


    @Override
    public void showSpecificPrice(SpecificPrice price) {

        // The first row serves as a header without a remove icon
        if (mSpecificPriceContainer.getChildCount() == 0) {
            View header = getActivity().getLayoutInflater().inflate(R.layout.item_specific_price_presta, null, false);
            // INVISIBLE rather than GONE keeps the icon's space, so the header's columns line up
            // with the rows below.
            header.findViewById(R.id.iconRemove).setVisibility(View.INVISIBLE);
            mSpecificPriceContainer.addView(header);
        }

        final View v = getActivity().getLayoutInflater().inflate(R.layout.item_specific_price_presta, null, false);

        // The delete listener receives the row view along with the price, and a tap anywhere on
        // the row goes to the edit listener.
        v.findViewById(R.id.iconRemove).setOnClickListener(new SpecificPriceDeleteListener(this, price, v));
        v.findViewById(R.id.item_specific_price).setOnClickListener(new SpecificPriceEditListener(this, price));

        ((TextView)v.findViewById(R.id.availableFrom)).setText(DateUtils.formatTimestamp(price.getDateFrom()));
        ((TextView)v.findViewById(R.id.price)).setText(price.getPrice().equals("-1.000000")? "" : String.format(Locale.US, "%.2f", Double.parseDouble(price.getPrice())));
        // The price line above shows "-1.000000" as blank and other prices with two decimals, so
        // "19.990000" shows as "19.99". An "amount" reduction shows as " - 5.00"; every other type
        // gets a trailing percent sign, as in " - 5.00 %".
        if(price.getReductionType().equals("amount")){
            ((TextView)v.findViewById(R.id.discount)).setText(" - " + String.format(Locale.US, "%.2f", Double.parseDouble(price.getDiscount())));
        }
        else{
            ((TextView)v.findViewById(R.id.discount)).setText(" - " + String.format(Locale.US, "%.2f", Double.parseDouble(price.getDiscount())) + " %");
        }
        mSpecificPriceContainer.addView(v);
    }

    @Override
    public void setAvailabilityDate(long timestampSeconds) {
        // Epoch seconds are formatted back into the text form that the date field parses.
        availabilityDate.setText(DateUtils.formatTimestamp(timestampSeconds));
    }

}
