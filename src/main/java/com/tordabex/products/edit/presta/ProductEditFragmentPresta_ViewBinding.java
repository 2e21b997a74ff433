/*
 * Binds the views of a product edit screen to a ProductEditFragmentPresta and connects their
 * events to listener objects. The constructor first lets the base binding do its part. For each id
 * it then finds the view in source, casts it into a target field where one exists, and attaches a
 * listener built from this binding and the target. Views and watchers that get a listener are also
 * kept privately, so unbind can detach exactly those instances before handing over to the base
 * class.
 */
package com.tordabex.products.edit.presta;

import android.support.annotation.UiThread;
import android.support.v7.widget.SwitchCompat;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.Magento.MobileAssistant.R;
import com.tordabex.products.edit.MyBaseEditFragment_ViewBinding;

public class ProductEditFragmentPresta_ViewBinding extends MyBaseEditFragment_ViewBinding {
  /**
   * Non-null from construction until unbind; unbind sets it to null and uses that to detect a
   * second call.
   */
  private ProductEditFragmentPresta target;

  /**
   * Each View field below holds a view that was given a listener, so unbind can detach it after
   * the target's own fields are cleared. Views with no listener are not kept here.
   */
  private View enableProductView;
  private View referenceView;
  /**
   * Each watcher is stored because removeTextChangedListener only removes the exact instance that
   * was added; a fresh watcher would leave the original attached.
   */
  private TextWatcher referenceTextWatcher;
  private View descriptionView;
  private TextWatcher descriptionTextWatcher;
  private View descriptionShortView;
  private TextWatcher descriptionShortTextWatcher;
  private View taxClassView;
  private View addImageView;
  private View metaTitleView;
  private TextWatcher metaTitleTextWatcher;
  private View metaDescriptionView;
  private TextWatcher metaDescriptionTextWatcher;
  private View minimumQuantityView;
  private TextWatcher minimumQuantityTextWatcher;
  private View labelInStockView;
  private TextWatcher labelInStockTextWatcher;
  private View labelOutOfStockView;
  private TextWatcher labelOutOfStockTextWatcher;
  private View availabilityDateView;
  private TextWatcher availabilityDateTextWatcher;
  private View behaviorWhenOutOfStockView;
  private View costPriceView;
  private TextWatcher costPriceTextWatcher;
  private View openCombinationsView;
  private View applyToAllProductsView;
  private View radioSimpleProductView;
  private View radioProductWithCombinationView;
  private View addSpecificView;
  private View productNameView;
  private TextWatcher productNameTextWatcher;
  private View quantityView;
  private TextWatcher quantityTextWatcher;
  private View priceView;
  private TextWatcher priceTextWatcher;
  private View isbnView;
  private TextWatcher isbnTextWatcher;
  private View ean13OrJanView;
  private TextWatcher ean13OrJanTextWatcher;
  private View upcView;
  private TextWatcher upcTextWatcher;

  /**
   * Must run on the UI thread because it registers listeners on views. If any required id is
   * missing from source, or a view has the wrong type, construction throws.
   */
  @UiThread
  public ProductEditFragmentPresta_ViewBinding(final ProductEditFragmentPresta target, View source) {
    // The base binding binds its own fields on the same target first; this constructor only
    // handles the Presta-specific views.
    super(target, source);

    this.target = target;

    // One scratch variable, reused for each lookup in turn; each value is copied into its own
    // field before the next lookup.
    View view;
    // ButterKnife's findRequiredView throws IllegalStateException when the id is absent. The text
    // argument only names the field and methods in that error message and does not change what is
    // bound.
    view = Utils.findRequiredView(source, R.id.enable_product, "field 'enableProduct' and method 'changeEnableProduct'");
    // castView fails with an exception naming the field if the found view is not a SwitchCompat,
    // so a layout change to another widget type fails here, not later in the fragment.
    target.enableProduct = Utils.castView(view, R.id.enable_product, "field 'enableProduct'", SwitchCompat.class);
    // Kept so unbind can clear the checked-change listener on this same view.
    enableProductView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(
      new EnableProductCheckedListener(this, target)
    );
    // The target field is a TextView, so an EditText in the layout also fits here.
    view = Utils.findRequiredView(source, R.id.reference, "field 'mReference' and method 'changeReference'");
    target.mReference = Utils.castView(view, R.id.reference, "field 'mReference'", TextView.class);
    referenceView = view;
    // Each listener gets both this binding and the target, so it can forward the event to the
    // fragment.
    referenceTextWatcher = new ReferenceTextWatcher(this, target);
    ((TextView) view).addTextChangedListener(referenceTextWatcher);
    view = Utils.findRequiredView(source, R.id.description, "field 'mDescription' and method 'changeDescription'");
    target.mDescription = Utils.castView(view, R.id.description, "field 'mDescription'", TextView.class);
    descriptionView = view;
    descriptionTextWatcher = new DescriptionTextWatcher(this, target);
    ((TextView) view).addTextChangedListener(descriptionTextWatcher);
    view = Utils.findRequiredView(source, R.id.description_short, "field 'mDescriptionShort' and method 'changeDescriptionShort'");
    target.mDescriptionShort = Utils.castView(view, R.id.description_short, "field 'mDescriptionShort'", TextView.class);
    descriptionShortView = view;
    descriptionShortTextWatcher = new DescriptionShortTextWatcher(this, target);
    ((TextView) view).addTextChangedListener(descriptionShortTextWatcher);
    // The tax-class spinner's selections go to LanguageSelectedListener; changing that handler
    // changes what a tax-class selection does.
    view = Utils.findRequiredView(source, R.id.tax_class, "field 'mTaxClassesSpinner' and method 'chageLanguageSpinnerSelectedItem'");
    target.mTaxClassesSpinner = Utils.castView(view, R.id.tax_class, "field 'mTaxClassesSpinner'", Spinner.class);
    taxClassView = view;
    ((AdapterView<?>) view).setOnItemSelectedListener(
      new LanguageSelectedListener(this, target)
    );
    // findRequiredViewAsType does lookup and cast in one call. No private field is kept because
    // nothing needs detaching later.
    target.mImagesList = Utils.findRequiredViewAsType(source, R.id.images_list, "field 'mImagesList'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.imageAdd, "field 'mAddImage' and method 'clickAddImage'");
    target.mAddImage = Utils.castView(view, R.id.imageAdd, "field 'mAddImage'", ImageButton.class);
    addImageView = view;
    view.setOnClickListener(
      new AddImageClickListener(this, target)
    );
    view = Utils.findRequiredView(source, R.id.metaTitle, "field 'mMetaTitle' and method 'changeMetaTitle'");
    target.mMetaTitle = Utils.castView(view, R.id.metaTitle, "field 'mMetaTitle'", TextView.class);
    metaTitleView = view;
    metaTitleTextWatcher = new MetaTitleTextWatcher(this, target);
    ((TextView) view).addTextChangedListener(metaTitleTextWatcher);
    view = Utils.findRequiredView(source, R.id.metaDescription, "field 'mMetaDescription' and method 'changeMetaDescription'");
    target.mMetaDescription = Utils.castView(view, R.id.metaDescription, "field 'mMetaDescription'", TextView.class);
    metaDescriptionView = view;
    metaDescriptionTextWatcher = new MetaDescriptionTextWatcher(this, target);
    ((TextView) view).addTextChangedListener(metaDescriptionTextWatcher);
    // Friendly URL is only bound as a field; no listener is attached, so its edits reach the
    // fragment only when the fragment reads the field.
    target.mFriendlyURL = Utils.findRequiredViewAsType(source, R.id.friendlyURL, "field 'mFriendlyURL'", EditText.class);
    view = Utils.findRequiredView(source, R.id.minimumQuantity, "field 'minimumQuantity' and method 'changeMinimum_quantity'");
    target.minimumQuantity = Utils.castView(view, R.id.minimumQuantity, "field 'minimumQuantity'", EditText.class);
    minimumQuantityView = view;
    minimumQuantityTextWatcher = new MinimumQuantityTextWatcher(this, target);
    ((TextView) view).addTextChangedListener(minimumQuantityTextWatcher);
    view = Utils.findRequiredView(source, R.id.labelInStock, "field 'labelInStock' and method 'changeLabelInstock'");
    target.labelInStock = Utils.castView(view, R.id.labelInStock, "field 'labelInStock'", EditText.class);
    labelInStockView = view;
    labelInStockTextWatcher = new InstockLabelWatcher(this, target);
    ((TextView) view).addTextChangedListener(labelInStockTextWatcher);
    view = Utils.findRequiredView(source, R.id.labelOutOfStock, "field 'labelOutOfStock' and method 'changeLabelOutOfStock'");
    target.labelOutOfStock = Utils.castView(view, R.id.labelOutOfStock, "field 'labelOutOfStock'", EditText.class);
    labelOutOfStockView = view;
    labelOutOfStockTextWatcher = new OutOfStockLabelWatcher(this, target);
    ((TextView) view).addTextChangedListener(labelOutOfStockTextWatcher);
    // This view gets two listeners, a click listener and a text watcher. unbind removes both.
    view = Utils.findRequiredView(source, R.id.availabilityDate, "field 'availabilityDate', method 'clickAvailiabilityDate', method 'changeAvailiabilityDate', and method 'changeAvailabilityDate'");
    target.availabilityDate = Utils.castView(view, R.id.availabilityDate, "field 'availabilityDate'", EditText.class);
    availabilityDateView = view;
    view.setOnClickListener(
      new AvailabilityDateClickListener(this, target)
    );
    // Added after the click listener on the same view; the watcher is stored for removal, while
    // the click listener is cleared by passing null.
    availabilityDateTextWatcher = new AvailabilityDateWatcher(this, target);
    ((TextView) view).addTextChangedListener(availabilityDateTextWatcher);
    view = Utils.findRequiredView(source, R.id.behaviorWhenOutOfStock, "field 'behaviorWhenOutOfStock' and method 'selectBehaviour'");
    target.behaviorWhenOutOfStock = Utils.castView(view, R.id.behaviorWhenOutOfStock, "field 'behaviorWhenOutOfStock'", Spinner.class);
    behaviorWhenOutOfStockView = view;
    ((AdapterView<?>) view).setOnItemSelectedListener(
      new BehaviourSelectedListener(this, target)
    );
    // costPrice is a TextView field, but it is bound with a text watcher like the editable fields.
    view = Utils.findRequiredView(source, R.id.costPrice, "field 'costPrice' and method 'changeCostPrice'");
    target.costPrice = Utils.castView(view, R.id.costPrice, "field 'costPrice'", TextView.class);
    costPriceView = view;
    costPriceTextWatcher = new CostPriceWatcher(this, target);
    ((TextView) view).addTextChangedListener(costPriceTextWatcher);
    // Manufacturer spinner and priority container are bound as fields only, with no listeners.
    target.manufacturerSpinner = Utils.findRequiredViewAsType(source, R.id.manufacturer, "field 'manufacturerSpinner'", Spinner.class);
    target.mPriorityContainer = Utils.findRequiredViewAsType(source, R.id.priorityContainer, "field 'mPriorityContainer'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.btnOpenCombinations, "field 'btnOpenCombinations' and method 'openCombinations'");
    target.btnOpenCombinations = Utils.castView(view, R.id.btnOpenCombinations, "field 'btnOpenCombinations'", Button.class);
    openCombinationsView = view;
    view.setOnClickListener(
      new CombinationsClickListener(this, target)
    );
    // The checked-change listener fires on every state change, including changes made in code
    // through setChecked, not only user taps.
    view = Utils.findRequiredView(source, R.id.appllyToAllProducts, "field 'appllyToAllProducts' and method 'changeApplyToAllProducts'");
    target.appllyToAllProducts = Utils.castView(view, R.id.appllyToAllProducts, "field 'appllyToAllProducts'", CheckBox.class);
    applyToAllProductsView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(
      new ApplyToAllCheckedListener(this, target)
    );
    target.mSpecificPriceContainer = Utils.findRequiredViewAsType(source, R.id.specificPriceContainer, "field 'mSpecificPriceContainer'", LinearLayout.class);
    // findRequiredView with no cast, because the target field holds a plain View; any widget type
    // at this id is accepted.
    target.mCombinationCollapseContainer = Utils.findRequiredView(source, R.id.combinationCollapseContainer, "field 'mCombinationCollapseContainer'");
    // The radio buttons have no target field; they only get click handlers. The two buttons use
    // different handler classes.
    view = Utils.findRequiredView(source, R.id.radioSimpleProduct, "method 'onRadioButtonClicked'");
    radioSimpleProductView = view;
    view.setOnClickListener(
      new RadioButtonClickHandler(this, target)
    );
    view = Utils.findRequiredView(source, R.id.radioProductWithCombination, "method 'onRadioButtonClicked'");
    radioProductWithCombinationView = view;
    view.setOnClickListener(
      new RadioButtonClickHandlerSecond(this, target)
    );
    view = Utils.findRequiredView(source, R.id.addSpecific, "method 'clickAddSpecific'");
    addSpecificView = view;
    view.setOnClickListener(
      new AddSpecificPriceClickListener(this, target)
    );
    // From here on, views are looked up only to attach watchers; the target gets no field for
    // them. The TextView cast throws ClassCastException if the layout puts a non-text view at one
    // of these ids.
    view = Utils.findRequiredView(source, R.id.productName, "method 'changeName'");
    productNameView = view;
    productNameTextWatcher = new NameTextWatcher(this, target);
    ((TextView) view).addTextChangedListener(productNameTextWatcher);
    view = Utils.findRequiredView(source, R.id.quantity, "method 'changeQuantity'");
    quantityView = view;
    quantityTextWatcher = new QuantityTextWatcher(this, target);
    ((TextView) view).addTextChangedListener(quantityTextWatcher);
    // The price watcher fires on every text change of the price field, one character at a time as
    // the user types.
    view = Utils.findRequiredView(source, R.id.price, "method 'changePrice'");
    priceView = view;
    priceTextWatcher = new PriceTextWatcher(this, target);
    ((TextView) view).addTextChangedListener(priceTextWatcher);
    view = Utils.findRequiredView(source, R.id.isbn, "method 'changeIsbn'");
    isbnView = view;
    isbnTextWatcher = new IsbnTextWatcher(this, target);
    ((TextView) view).addTextChangedListener(isbnTextWatcher);
    view = Utils.findRequiredView(source, R.id.ean13_or_jan, "method 'changeEan13OrJan'");
    ean13OrJanView = view;
    ean13OrJanTextWatcher = new Ean13TextWatcher(this, target);
    ((TextView) view).addTextChangedListener(ean13OrJanTextWatcher);
    // Last binding in the constructor; unbind detaches these views in the same order they were
    // bound.
    view = Utils.findRequiredView(source, R.id.upc, "method 'changeUpc'");
    upcView = view;
    upcTextWatcher = new UpcTextWatcher(this, target);
    ((TextView) view).addTextChangedListener(upcTextWatcher);
  }

  /**
   * Safe to call only once per binding; afterwards this object holds no views.
   */
  @Override
  public void unbind() {
    // Copied to a local so the field can be cleared at once, while the local is still used to null
    // the target's fields.
    ProductEditFragmentPresta target = this.target;
    // A second unbind throws instead of silently doing nothing, which exposes a double release.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before any other work, so a call made while unbind is running also hits the guard.
    this.target = null;

    // Drops the target's references to the views, so the fragment no longer holds on to a view
    // tree that is being released.
    target.enableProduct = null;
    target.mReference = null;
    target.mDescription = null;
    target.mDescriptionShort = null;
    target.mTaxClassesSpinner = null;
    target.mImagesList = null;
    target.mAddImage = null;
    target.mMetaTitle = null;
    target.mMetaDescription = null;
    target.mFriendlyURL = null;
    target.minimumQuantity = null;
    target.labelInStock = null;
    target.labelOutOfStock = null;
    target.availabilityDate = null;
    target.behaviorWhenOutOfStock = null;
    target.costPrice = null;
    target.manufacturerSpinner = null;
    target.mPriorityContainer = null;
    target.btnOpenCombinations = null;
    target.appllyToAllProducts = null;
    target.mSpecificPriceContainer = null;
    target.mCombinationCollapseContainer = null;

    ((CompoundButton) enableProductView).setOnCheckedChangeListener(null);
    enableProductView = null;
    ((TextView) referenceView).removeTextChangedListener(referenceTextWatcher);
    referenceTextWatcher = null;
    referenceView = null;
    ((TextView) descriptionView).removeTextChangedListener(descriptionTextWatcher);
    descriptionTextWatcher = null;
    descriptionView = null;
    ((TextView) descriptionShortView).removeTextChangedListener(descriptionShortTextWatcher);
    descriptionShortTextWatcher = null;
    descriptionShortView = null;
    ((AdapterView<?>) taxClassView).setOnItemSelectedListener(null);
    taxClassView = null;
    addImageView.setOnClickListener(null);
    addImageView = null;
    ((TextView) metaTitleView).removeTextChangedListener(metaTitleTextWatcher);
    metaTitleTextWatcher = null;
    metaTitleView = null;
    ((TextView) metaDescriptionView).removeTextChangedListener(metaDescriptionTextWatcher);
    metaDescriptionTextWatcher = null;
    metaDescriptionView = null;
    ((TextView) minimumQuantityView).removeTextChangedListener(minimumQuantityTextWatcher);
    minimumQuantityTextWatcher = null;
    minimumQuantityView = null;
    ((TextView) labelInStockView).removeTextChangedListener(labelInStockTextWatcher);
    labelInStockTextWatcher = null;
    labelInStockView = null;
    ((TextView) labelOutOfStockView).removeTextChangedListener(labelOutOfStockTextWatcher);
    labelOutOfStockTextWatcher = null;
    labelOutOfStockView = null;
    // Both listeners on this view are removed before the view reference is dropped.
    availabilityDateView.setOnClickListener(null);
    ((TextView) availabilityDateView).removeTextChangedListener(availabilityDateTextWatcher);
    availabilityDateTextWatcher = null;
    availabilityDateView = null;
    ((AdapterView<?>) behaviorWhenOutOfStockView).setOnItemSelectedListener(null);
    behaviorWhenOutOfStockView = null;
    ((TextView) costPriceView).removeTextChangedListener(costPriceTextWatcher);
    costPriceTextWatcher = null;
    costPriceView = null;
    openCombinationsView.setOnClickListener(null);
    openCombinationsView = null;
    ((CompoundButton) applyToAllProductsView).setOnCheckedChangeListener(null);
    applyToAllProductsView = null;
    // The radio buttons had only click handlers, so clearing those releases them fully.
    radioSimpleProductView.setOnClickListener(null);
    radioSimpleProductView = null;
    radioProductWithCombinationView.setOnClickListener(null);
    radioProductWithCombinationView = null;
    addSpecificView.setOnClickListener(null);
    addSpecificView = null;
    ((TextView) productNameView).removeTextChangedListener(productNameTextWatcher);
    productNameTextWatcher = null;
    productNameView = null;
    ((TextView) quantityView).removeTextChangedListener(quantityTextWatcher);
    quantityTextWatcher = null;
    quantityView = null;
    ((TextView) priceView).removeTextChangedListener(priceTextWatcher);
    priceTextWatcher = null;
    priceView = null;
    ((TextView) isbnView).removeTextChangedListener(isbnTextWatcher);
    isbnTextWatcher = null;
    isbnView = null;
    ((TextView) ean13OrJanView).removeTextChangedListener(ean13OrJanTextWatcher);
    ean13OrJanTextWatcher = null;
    ean13OrJanView = null;
    ((TextView) upcView).removeTextChangedListener(upcTextWatcher);
    upcTextWatcher = null;
    upcView = null;

    // Runs last so the base class clears its own bindings after this class's listeners are gone.
    super.unbind();
  }
}
