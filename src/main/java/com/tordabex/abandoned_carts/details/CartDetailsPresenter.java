/*
 * Drives the abandoned-cart detail screen: it holds the current cart model, pushes its fields to a
 * CartDetailsView, and fetches the cart's details from the server. setCart is the entry point; it
 * binds the header fields and calls loadData, which sends a get_abandoned_cart_details request
 * through a CartLoadTask given this presenter. The parse methods read the server's JSON: one
 * replaces cart from cart_info, the other hands the mapped products to the view. periodIndex
 * records which connection the last load used, so setCart can reload the same cart after the
 * connection changes.
 */
package com.tordabex.abandoned_carts.details;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.gson.JsonSyntaxException;
import com.google.gson.Gson;

import com.tordabex.MainApp;
import com.tordabex.abandoned_carts.AbandonedCartModel;
import com.tordabex.base.detail.DetailPresenter;
import com.tordabex.connection.QueryParams;
import com.tordabex.products.ProductModel;
import com.tordabex.util.DateUtils;
import com.tordabex.util.ResponseParser;

import timber.log.Timber;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class CartDetailsPresenter extends DetailPresenter {
    private AbandonedCartModel cart;
    /** The same view as the base class holds, typed for the cart view's methods. */
    final CartDetailsView view;

    CartDetailsPresenter(CartDetailsView view) {
        super(view);
        this.view = view;
    }

    /**
     * Needs cart to be set: bindCartInfo skips a null cart, but the checks below read it directly.
     * The empty state is chosen only when account, phone and email are all null. An empty string
     * counts as present here but as missing for the action buttons, so email "" with the others
     * null shows content with the email action hidden.
     */
    final void bindCart() {
        bindCartInfo();
        if (cart.getAccount_registered() == null && cart.getPhone() == null && cart.getEmail() == null) {
            view.showEmptyState();
        } else {
            view.showContent();
            view.setEmail(cart.getEmail());
            view.setAccountName(cart.getAccount_registered());
            view.setCustomer(cart.getCustomer());
            if (TextUtils.isEmpty(cart.getPhone())) {
                view.hidePhoneAction();
            } else {
                view.showPhoneAction();
            }
            if (TextUtils.isEmpty(cart.getAccount_registered())) {
                view.hideAccountAction();
            } else {
                view.showAccountAction();
            }
            if (TextUtils.isEmpty(cart.getEmail())) {
                view.hideEmailAction();
            } else {
                view.showEmailAction();
            }
            view.setPhone(cart.getPhone());
        }
    }

    private void bindCartInfo() {
        if (cart == null) {
            return;
        }
        // Each header field is set only when present, so a missing value leaves whatever the view
        // already shows; total and customer go through ResponseParser.parseHtml to become Spanned
        // text.
        if (cart.getDate_add()!=null)
        view.setDate(DateUtils.formatDbDateTime(cart.getDate_add()));
        if (cart.getCart_total()!=null)
        view.setCartTotal(ResponseParser.parseHtml(cart.getCart_total()));
        if (cart.getCustomer()!=null)
        view.setCustomerName(ResponseParser.parseHtml(cart.getCustomer()));
        if (cart.getId_cart()!=null)
        view.setCartId(cart.getId_cart());
    }

    @Override
    public void resetView() {
        // Blanks every field and ends on the empty state, the same state bindCart picks for a cart
        // with no contact data.
        view.clearFields();
        view.setPhone("");
        view.setEmail("");
        view.setAccountName("");
        view.setCustomer("");
        view.setPhone("");
        view.showEmptyState();
    }

    @Override
    public void loadData() {
        // A running load is cancelled so its result cannot follow this newer request's result.
        if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
            task.cancel(true);
        }
        QueryParams params = new QueryParams();
        params.put("call_function", "get_abandoned_cart_details");
        params.put("cart_id", String.valueOf(cart.getCardId()));
        params.put("show", String.valueOf(25));
        params.put("page", "1");
        // This second check also cancels a task that exists but is not running.
        if (task != null) {
            task.cancel(true);
        }
        // Recorded so setCart can tell whether the store connection has changed since this load
        // started.
        periodIndex = MainApp.getInstance().getCurrentConnection().connectionId;
        task = new CartLoadTask(this);
        task.execute(params);
    }

    void updatePhone() {
        view.setPhoneLink(cart.getPhone());
    }

    void updateEmail() {
        view.setEmailLink(cart.getEmail());
    }

    /**
     * Replaces cart with the Gson mapping of cart_info and stores its id_customer, which optInt
     * gives as 0 when absent. If cart_info is missing, the exception is logged and cart stays as
     * it was. The new cart is not bound to the view here.
     */
    final void parseCartInfo(JSONObject jsonObject) {
        JSONObject object = null;
        try {
            object = jsonObject.getJSONObject("cart_info");
            customerId = object.optInt("id_customer");
        } catch (JSONException e) {
            Timber.e(e);
        }
        Gson jsonMapper = new Gson();
        if (object != null) {
            cart = jsonMapper.fromJson(object.toString(), AbandonedCartModel.class);
        }
    }

    void setCart(AbandonedCartModel cart) {
        AbandonedCartModel previous = this.cart;
        this.cart = cart;
        // Same cart id as before: reload only if the current connection differs from the last
        // load's. For example, previous id 7, new id 7 and the same connectionId do nothing. A new
        // id, or no previous cart, binds the header and loads. The new cart must not be null.
        if (previous != null && previous.getCardId() == this.cart.getCardId()) {
            if (periodIndex != MainApp.getInstance().getCurrentConnection().connectionId) {
                loadData();
            }
        } else {
            bindCartInfo();
            loadData();
        }
    }

    /**
     * Each element is copied into a fresh JSONObject, so removing product_options does not touch
     * the response array. The copy is then mapped with Gson. An element that fails to parse is
     * logged and skipped, and a missing cart_products array still sends an empty list.
     */
    final void parseCartProducts(JSONObject jsonObject) {
        JSONArray products = null;
        try {
            products = jsonObject.getJSONArray("cart_products");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Gson jsonMapper = new Gson();
        List<ProductModel> productList = new ArrayList<>();
        if (products != null) {
            int arrayLength = products.length();
            for (int j = 0; j < arrayLength; j++) {
                try {
                    JSONObject object = products.getJSONObject(j);
                    String jsonString = object.toString();
                    JSONObject jsonProduct = new JSONObject(jsonString);
                    if (jsonProduct.has("product_options")) {
                        jsonProduct.remove("product_options");
                    }
                    if (jsonProduct.has("options") && jsonProduct.getString("options").length() > 0) {
                        try {
                            JSONArray optionsJson = jsonProduct.getJSONArray("options");
                            if (optionsJson != null) {
                                jsonProduct.remove("product_options");
                            }
                        } catch (JSONException e) {
                            Timber.e(e);
                        }
                    }
                    ProductModel signUp = jsonMapper.fromJson(jsonProduct.toString(), ProductModel.class);
                    if (signUp != null) {
                        productList.add(signUp);
                    }
                } catch (JSONException | NumberFormatException | JsonSyntaxException e) {
                    Timber.e(e);
                }
            }
        }

        // The count comes from cart_products_count, 0 when absent. It can exceed the list size,
        // since each request asks for 25 per page.
        view.showProducts(productList, jsonObject.optInt("cart_products_count"));
    }
}
