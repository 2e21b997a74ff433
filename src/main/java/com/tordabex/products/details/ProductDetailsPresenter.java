/*
 * Drives the product detail screen from two server requests for the current product. loadData
 * starts a get_products_info request on ProductLoadTask, and loadDescription starts a
 * get_products_descr request on DescriptionLoadTask. Each request is tracked in its own field, so
 * one can be cancelled without the other. buildInfoFields and parseImages turn an info response
 * into labelled cards and image entries, and showDescriptions pushes HTML text to the view.
 * product must be set before any load, since both requests read its id, and setProduct reloads
 * only when that id changes.
 */
package com.tordabex.products.details;

import android.content.res.Resources;
import android.os.AsyncTask;

import com.Magento.MobileAssistant.R;
import com.tordabex.InfoCard;
import com.tordabex.MainApp;
import com.tordabex.base.detail.DetailPresenter;
import com.tordabex.base.detail.DetailView;
import com.tordabex.connection.QueryParams;
import com.tordabex.products.ProductModel;
import com.tordabex.products.ProductNameHolder;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ProductDetailsPresenter extends DetailPresenter {

    /**
     * Current product, normally set through setProduct, which triggers a reload when the id
     * differs from the previous one.
     */
    ProductModel product;
    /**
     * Same object as the base class view, kept with its product-specific type; because of the
     * constructor's cast, the view passed in has to be a ProductDetailsView.
     */
    ProductDetailsView productView;

    /**
     * Created on the first getImages call; parseImages appends to this same list, so getImages has
     * to have run before it.
     */
    private List<ProductNameHolder> images;

    /**
     * Description request, kept apart from the base class task so that loadData and cancelTask can
     * stop it as well.
     */
    private AsyncTask<QueryParams, Void, JSONObject> descriptionTask;

    ProductDetailsPresenter(DetailView detailsView) {
        super(detailsView);
        productView = (ProductDetailsView) detailsView;
    }

    @Override
    public void loadData() {
        // A request that is still pending or running is left alone, so repeated calls while
        // loading start no second request; a cancelled one no longer blocks a new load.
        if (task != null && task.getStatus() != AsyncTask.Status.FINISHED && !task.isCancelled())
            return;

        // Reaching here, the base task is null, finished or already cancelled; a cancelled one
        // that still reports RUNNING is interrupted again.
        if (task != null && task.getStatus() == AsyncTask.Status.RUNNING)
            task.cancel(true);

        // A description request from the previous load is dropped before the new info request
        // starts.
        if (descriptionTask != null)
            descriptionTask.cancel(true);

        QueryParams params = new QueryParams();
        params.put("call_function", "get_products_info");
        // The product id is sent as a string, and product must be non-null at this point.
        params.put("product_id", String.valueOf(product.getProduct_id()));

        task = new ProductLoadTask(this);
        task.execute(params);
    }

    @Override
    public void resetView() {
        productView.clearInfoCards();
        productView.clearDescription();
    }

    public void loadDescription() {

        QueryParams params = new QueryParams();
        params.put("call_function", "get_products_descr");
        params.put("product_id", String.valueOf(product.getProduct_id()));

        // Cancelling the earlier request first leaves only the newest one running, so two quick
        // calls deliver just the second description.
        if (descriptionTask != null)
            descriptionTask.cancel(true);

        descriptionTask = new DescriptionLoadTask(this);
        descriptionTask.execute(params);
    }

    public List<ProductNameHolder> getImages() {
        if (images == null) {
            images = new ArrayList<>();
        }

        return images;
    }

    /**
     * Builds one card per known key in a fixed order. A null response gives an empty list, and a
     * JSONException stops the build but keeps the cards added so far.
     */
    final List<InfoCard> buildInfoFields(JSONObject response) {
        List<InfoCard> fields = new ArrayList<>();

        if (response != null) {
            try {
                Resources res = MainApp.getInstance().getResources();

                // store_group_name wins over shop_name when both are present, because it is read
                // second; the result is at most one store card.
                String shop_name = null;
                if (response.has("shop_name"))
                    shop_name = response.getString("shop_name");
                if (response.has("store_group_name"))
                    shop_name = response.getString("store_group_name");
                if (shop_name != null)
                    fields.add(new InfoCard(res.getString(R.string.str_store), shop_name));

                if (response.has("model"))
                    fields.add(new InfoCard(res.getString(R.string.strcln_model), response.getString("model")));

                if (response.has("sku"))
                    fields.add(new InfoCard(res.getString(R.string.strcln_sku), response.getString("sku")));

                if (response.has("ean13"))
                    fields.add(new InfoCard(res.getString(R.string.strcln_ean13), response.getString("ean13")));

                if (response.has("ean"))
                    fields.add(new InfoCard(res.getString(R.string.strcln_ean), response.getString("ean")));

                if (response.has("upc"))
                    fields.add(new InfoCard(res.getString(R.string.strcln_upc), response.getString("upc")));

                if (response.has("manufacturer_name"))
                    fields.add(new InfoCard(res.getString(R.string.strcln_manufacturer), response.getString("manufacturer_name")));

                if (response.has("wholesale_price"))
                    fields.add(new InfoCard(res.getString(R.string.strcln_wholesale_price), response.getString("wholesale_price")));

                if (response.has("price"))
                    fields.add(new InfoCard(res.getString(R.string.strcln_price), response.getString("price")));

                if (response.has("quantity"))
                    fields.add(new InfoCard(res.getString(R.string.strcln_quantity), response.getString("quantity")));

                // type_id and product_type share one label, so a response carrying both yields two
                // type cards.
                if (response.has("type_id"))
                    fields.add(new InfoCard(res.getString(R.string.strcln_type), response.getString("type_id")));

                if (response.has("product_type"))
                    fields.add(new InfoCard(res.getString(R.string.strcln_type), response.getString("product_type")));

                // Status is resolved in stages. First, the last of active, forsale and status_code
                // that is present is taken, and "0" or "2" maps to disabled, "1" to enabled, while
                // other values stay raw. Then status_title or status_label, if present, replace
                // it. Example: status_code "1" with no title gives the enabled string, but adding
                // status_label "Out" gives "Out".
                String status = null;
                if (response.has("active"))
                    status = response.getString("active");
                if (response.has("forsale"))
                    status = response.getString("forsale");

                if (response.has("status_code"))
                    status = response.getString("status_code");
                if (status != null && (status.equals("2") || status.equals("0")))
                    status = res.getString(R.string.str_disabled);
                else if (status != null && status.equals("1"))
                    status = res.getString(R.string.str_enabled);

                if (response.has("status_title"))
                    status = response.getString("status_title");
                if (response.has("status_label"))
                    status = response.getString("status_label");

                if (status != null)
                    fields.add(new InfoCard(res.getString(R.string.strcln_status), status));

                // stock_title overrides stock_label when both exist.
                String stock = null;

                if (response.has("stock_label"))
                    stock = response.getString("stock_label");

                if (response.has("stock_title"))
                    stock = response.getString("stock_title");

                if (stock != null)
                    fields.add(new InfoCard(res.getString(R.string.strcln_stock_availability), stock));

                if (response.has("total_ordered"))
                    fields.add(new InfoCard(res.getString(R.string.strcln_total_ordered), response.getString("total_ordered")));

            } catch (JSONException ex) {
                Timber.e(ex);
            }
        }

        return fields;
    }

    /**
     * Appends image entries to the list from getImages. With an images array, each element gives
     * one entry, with small as the default name and large as the override. Without that key, one
     * entry is built from id_image and id_image_large. The list is not cleared first, so each call
     * adds to what is already there.
     */
    final void parseImages(JSONObject response) {
        try {
            // getString on an array returns its JSON text, so an empty array gives "[]", passes
            // this test and adds nothing, leaving the fallback below to supply a placeholder. An
            // empty string instead goes to the single-image branch.
            if (response.has("images") && !response.getString("images").isEmpty()) {
                JSONArray images_array = response.getJSONArray("images");

                for (int i = 0; i < images_array.length(); i++) {
                    JSONObject image_object = images_array.getJSONObject(i);
                    ProductNameHolder image = new ProductNameHolder();

                    if (image_object.has("small") && !image_object.getString("small").isEmpty())
                        image.setDefaultName(image_object.getString("small"));

                    if (image_object.has("large") && !image_object.getString("large").isEmpty())
                        image.setOverrideName(image_object.getString("large"));

                    images.add(image);
                }
            } else {
                ProductNameHolder image = new ProductNameHolder();

                if (response.has("id_image") && !response.getString("id_image").isEmpty())
                    image.setDefaultName(response.getString("id_image"));

                if (response.has("id_image_large") && !response.getString("id_image_large").isEmpty())
                    image.setOverrideName(response.getString("id_image_large"));

                images.add(image);
            }
        } catch (JSONException ex) {
            Timber.e(ex);
        }

        // Guarantees at least one entry, even when the array was empty or parsing failed before
        // any add, so the image display has a slot to show.
        if (images.size() <= 0) {
            ProductNameHolder image = new ProductNameHolder();
            images.add(image);
        }

        ((ProductDetailsFragment) view).refreshImages();
    }

    public void setProduct(ProductModel model) {
        ProductModel oldValue = product;
        product = model;
        // The product reference is replaced even when the id matches; a new model with the same id
        // updates the field but starts no reload. model must be non-null.
        if (oldValue == null || oldValue.getProduct_id() != model.getProduct_id()) {
            // A load still running for the previous product is dropped so the new one is fetched.
            if (task != null)
                task.cancel(true);
            loadData();
        }
    }

    /**
     * Each key that is present updates its view with the text as HTML in UTF-8. A missing key
     * leaves that view as it was, and a read error sends an empty string.
     */
    final void showDescriptions(JSONObject jsonObject) {
        if (jsonObject.has("short_descr")) {
            String desc = "";
            try {
                desc = (jsonObject.getString("short_descr").length() > 0) ? jsonObject.getString("short_descr") : "";
            } catch (JSONException ex) {
                Timber.e(ex);
            }
            // If the view is gone the method returns here, which also skips the long description.
            if (view == null) return;
            productView.showShortDescription("", desc, "text/html", "UTF-8", "");
        }

        if (jsonObject.has("descr")) {
            String desc = "";
            try {
                desc = (jsonObject.getString("descr").length() > 0) ? jsonObject.getString("descr") : "";
            } catch (JSONException ex) {
                Timber.e(ex);
            }
            if (view == null) return;
            productView.showDescription("", desc, "text/html", "UTF-8", "");
        }
    }

    @Override
    public void cancelTask() {
        if (descriptionTask != null)
            descriptionTask.cancel(true);
        super.cancelTask();
    }
}
