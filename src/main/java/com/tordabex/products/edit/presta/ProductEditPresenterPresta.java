/*
 * Presenter for editing a Presta product. It owns the EditObjectPresta and ProductPresta pair and
 * pushes their values into the SpecificPriceView. refreshViews redraws the whole form, while
 * showProgress refills only the text fields that depend on the language. Friendly-URL watching is
 * switched off around each batch of view writes, so those writes skip URL validation. Deleting a
 * product's combinations goes through a background task that posts a request and then updates both
 * the view and the model.
 */
package com.tordabex.products.edit.presta;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.Magento.MobileAssistant.R;
import com.tordabex.MainApp;
import com.tordabex.connection.ErrorInfo;
import com.tordabex.connection.QueryParams;
import com.tordabex.connection.ServerConnection;
import com.tordabex.products.edit.BaseProductEditPresenter;
import com.tordabex.products.edit.model.ValueText;
import com.tordabex.products.edit.presta.model.EditObjectPresta;
import com.tordabex.products.edit.presta.model.ProductPresta;
import com.tordabex.products.edit.presta.model.SpecificPrice;

import java.util.List;

import org.json.JSONObject;

public class ProductEditPresenterPresta extends BaseProductEditPresenter {
    /**
     * Sent as the "all" parameter of the delete-combinations request.
     */
    private static String allParam = "1";
    /**
     * Held only for callers of getUpdating and setUpdating; nothing in this class reads it.
     */
    private boolean updating;
    /**
     * The same view that is passed to super, kept with its concrete type for the Presta-specific
     * calls.
     */
    private SpecificPriceView prestaView;

    /**
     * The product is attached to the edit object and then given productListener, so edits to the
     * product are reported from the start.
     */
    ProductEditPresenterPresta(SpecificPriceView view) {
        super(view);

        productData = new EditObjectPresta();
        product = new ProductPresta();
        productData.setProduct(product);
        product.setChangeListener(productListener);
        this.prestaView = view;
    }

    /**
     * The id must be set before loadData(), which runs right after it.
     */
    public void setProductId(long entityId) {
        product.setId(entityId);
        loadData();
    }

    /**
     * The price is stored on the product first, and then displayed.
     */
    public void editSpecificPrice(SpecificPrice specificPrice) {
        uploadImages().setSpecificPrice(specificPrice);
        prestaView.showSpecificPrice(specificPrice);

    }

    /**
     * refreshViews calls this first, so the image and specific-price lists are rebuilt rather than
     * appended to.
     */
    @Override
    public void resetView() {
        prestaView.clearImages();
        prestaView.clearSpecificPrices();
    }

    /**
     * The int is an index into the language list. The product switches to that language's id, and
     * the text fields that depend on the language are refilled. The index must be within the
     * language list's range.
     */
    @Override
    public void showProgress(int language) {
        prestaView.setFriendlyUrlWatching(false);

        // The text setters below fire the fragment's watchers, which may write back into the
        // product. With the listener detached, those writes are not reported to productListener.
        product.setChangeListener(null);
        product.setLanguageId(productData.getLanguages().get(language).getId());
        prestaView.setProductName(product.getName());
        prestaView.setDescription(product.getDescription());
        prestaView.setShortDescription(product.getDescriptionShort());
        prestaView.setMetaTitle(uploadImages().getMetaTitle());
        prestaView.setMetaDescription(uploadImages().getMetaDescription());
        prestaView.setFriendlyUrl(uploadImages().getFriendlyUrl());
        prestaView.setInStockLabel(uploadImages().getInStock());
        prestaView.setOutOfStockLabel(uploadImages().getOutOfStock());

        product.setChangeListener(productListener);

        prestaView.setFriendlyUrlWatching(true);
    }

    public void onTaxRuleSelected(int taxRuleIndex) {
        product.setIdTaxRulesGroup(productData.getTaxRules().get(taxRuleIndex).getId());
    }

    @Override
    public void refreshViews() {
        prestaView.setFriendlyUrlWatching(false);

        resetView();

        // When no language is set, the first one is used, so the language list must not be empty.
        if (TextUtils.isEmpty(product.languageId))
            product.setLanguageId(productData.getLanguages().get(0).getId());

        // The product counts as enabled only when its status is exactly "1". A null status throws
        // here.
        prestaView.setProductEnabled(product.getStatus().equals("1"));
        prestaView.setSaveEnabled(false);

        prestaView.setProductName(product.getName());

        prestaView.setReference(product.getReference());
        prestaView.setQuantity2(product.getQuantity());
        prestaView.showSpecificPrices(uploadImages().getSpecificPrices());
        prestaView.setPrice(product.getPriceTaxExcluded());
        prestaView.setDescription(product.getDescription());
        prestaView.setShortDescription(product.getDescriptionShort());
        prestaView.setIsbn2(product.getIsbn());
        prestaView.setEan13OrJan2(product.getEan13OrJan());
        prestaView.setUpc2(product.getUpc());
        prestaView.setLanguages(productData.getLanguages());
        prestaView.setTaxRules(productData.getTaxRules());
        prestaView.setManufacturer(uploadImages().getIdManufacturer());
        // indexOfTaxRule returns -1 when the product's group id matches no rule, and that -1 is
        // passed on as it is.
        prestaView.selectTaxRule(indexOfTaxRule(product.getIdTaxRulesGroup(), productData.getTaxRules()));
        prestaView.showImages(productData.getImages());
        prestaView.setMetaTitle(uploadImages().getMetaTitle());
        prestaView.setMetaDescription(uploadImages().getMetaDescription());
        prestaView.setFriendlyUrl(uploadImages().getFriendlyUrl());
        prestaView.setMinimumQuantity(uploadImages().getMinimumQuantity());
        prestaView.setInStockLabel(uploadImages().getInStock());
        prestaView.setOutOfStockLabel(uploadImages().getOutOfStock());
        prestaView.setAvailabilityDate(uploadImages().getAvailabilityDate());
        prestaView.setOutOfStockBehaviour(uploadImages().getAvailableForOrder());
        prestaView.setCostPrice(uploadImages().getCostPriceTaxExcluded());
        prestaView.showPriorities(uploadImages().getPriorityManagement());


        // For an id of -1 or 0, the combinations section is hidden. For any other id it is shown,
        // along with the product's has-combinations state.
        if (product.getId() == -1 || product.getId() == 0) {
            prestaView.setCombinationsSectionVisible(false);
        } else {
            prestaView.setCombinationsSectionVisible(true);
            prestaView.setHasCombinations(uploadImages().isHasCombination());
        }

        // reloadPending ends up true only when the multistore flag equals 1.
        if (productData.getMultistoreEnabled() == 1) {
            reloadPending = true;
        } else reloadPending = false;

        prestaView.setFriendlyUrlWatching(true);
    }

    public EditObjectPresta getEditObjects() {
        return (EditObjectPresta) productData;
    }

    /**
     * Returns the shared product cast to ProductPresta. The listeners and the fragment read and
     * write Presta fields through it.
     */
    public ProductPresta uploadImages() {
        return (ProductPresta) product;
    }

    public boolean getUpdating() {
        return updating;
    }

    public void setUpdating(boolean updating) {
        this.updating = updating;
    }


    /**
     * Each case writes the barcode to both the view and the product. A type other than 6, 7 or 9
     * changes nothing; for example, type 7 fills the ISBN field.
     */
    public void setCode(String barcode, int type) {
        // the type code selects which barcode field receives the value
        switch (type) {
            case 6: {
                prestaView.setUpc2(barcode);
                product.setUpc(barcode);
                break;
            }
            case 7: {
                prestaView.setIsbn2(barcode);
                product.setIsbn(barcode);
                break;
            }
            case 9: {
                prestaView.setEan13OrJan2(barcode);
                product.setEan13OrJan(barcode);
                break;
            }

        }
    }

    /**
     * With checked false, the view shows combinations and no request is sent. With checked true
     * and no combinations, the view shows none. Only checked true on a product that has
     * combinations starts the delete request.
     */
    public void applyPending(boolean checked) {
        if (!checked) {
            prestaView.setHasCombinations(true);
            return;
        }
        if (!(((ProductPresta) product).isHasCombination())) {
            prestaView.setHasCombinations(false);
            return;
        }
        QueryParams params = new QueryParams();
        params.put("call_function", "delete_product_combinations");
        params.put("product_id", String.valueOf(product.getId()));
        params.put("all", allParam);

        DeleteCombinationsTask task = new DeleteCombinationsTask(this, prestaView);
        task.execute(params);
    }

    public void chooseFromLibrary(boolean b) {
        prestaView.requestStoragePermission(b);
    }

    /**
     * Linear search that returns the first index whose id equals taxRuleId, or -1 when none does
     * or when taxRuleId is null.
     */
    private int indexOfTaxRule(String taxRuleId, List<ValueText> taxRules) {
        for (int i = 0; i < taxRules.size(); i++) {
            if (taxRules.get(i).getId().equals(taxRuleId)) return i;
        }
        return -1;
    }

    /**
     * Only the model is updated here. SpecificPriceDeleteListener removes the matching row from
     * the view.
     */
    public void removeSpecificPrice2(SpecificPrice specificPrice) {
        uploadImages().removeSpecificPrice(specificPrice);
    }

    public void takePhoto(boolean b) {
        prestaView.requestImagePermissions(b);
    }

    /**
     * Holds the presenter and the view until the request finishes, because onPostExecute updates
     * both.
     */
    private static class DeleteCombinationsTask extends AsyncTask<QueryParams, Void, ErrorInfo> {
        SpecificPriceView view;
        ProductEditPresenterPresta presenter;

        public DeleteCombinationsTask(ProductEditPresenterPresta presenter, SpecificPriceView v) {
            view = v;
            this.presenter = presenter;
        }

        /**
         * Only the first QueryParams is used, sent over a new connection configured for the
         * current store.
         */
        @Override
        protected ErrorInfo doInBackground(QueryParams... pair) {
            ServerConnection connection = new ServerConnection();
            connection.setStoreConfig(MainApp.getInstance().getCurrentConnection());
            connection.setParams(pair[0]);
            return connection.requestModule();
        }

        @Override
        protected void onPreExecute() {
            // Editing is locked while the request is in flight. onPostExecute unlocks it first,
            // whatever the outcome.
            view.setEditable(false);
        }

        @Override
        protected void onPostExecute(ErrorInfo result) {
            view.setEditable(true);
            JSONObject json = result.jsonObject;
            // A response without JSON shows a generic error and leaves the combinations state as
            // it was.
            if (json == null) {
                view.showSnackbar(MainApp.getInstance().getResources().getString(R.string.err_operation_error));
                return;
            }
            // optBoolean yields false when "success" is missing, so that case goes to the error
            // branch.
            if (json.optBoolean("success")) {
                view.setHasCombinations(false);
                // The model is updated to "0" as well, so a later applyPending(true) skips the
                // request.
                presenter.uploadImages().setHasCombination("0");
                if (MainApp.getInstance().isTwoPane()) {
                    view.close();
                }
            } else {
                // A failure response without an "error" key returns here and leaves the toggle
                // untouched.
                if (!result.jsonObject.has("error"))
                    return;

                String err;
                err = result.jsonObject.optString("error");
                // An empty error string shows no snackbar, but the toggle is still reset to show
                // combinations.
                if (!err.isEmpty()) {
                    view.showSnackbar(err);
                }
                view.setHasCombinations(true);
            }
        }
    }
}
