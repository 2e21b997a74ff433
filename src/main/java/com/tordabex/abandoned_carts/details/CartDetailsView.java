/*
 * Declares what the cart detail presenter asks of its screen: header and contact fields, the
 * phone, email and account actions, empty versus content states, and the product list.
 */
package com.tordabex.abandoned_carts.details;

import android.text.Spanned;

import com.tordabex.base.detail.DetailView;
import com.tordabex.products.ProductModel;

import java.util.List;

interface CartDetailsView extends DetailView {

    void setDate(String date);

    void setEmail(String email);

    void setEmailLink(String receiverEmail);

    void setAccountName(String account);

    void setCustomer(String customer);

    void setPhone(String s);

    void setPhoneLink(String phone);

    void showPhoneAction();

    void hidePhoneAction();

    void showEmptyState();

    void showContent();

    void showEmailAction();

    void hideEmailAction();

    void showAccountAction();

    void hideAccountAction();

    void clearFields();

    /**
     * productsCount is the server's total, which can exceed products.size().
     */
    void showProducts(List<ProductModel> products, int productsCount);

    void setCartTotal(Spanned message);

    void setCustomerName(Spanned name);

    void setCartId(String id);
}
