/*
 * Holds one abandoned cart as plain strings and moves it between components as a Parcelable. The
 * Parcel constructor reads fields in exactly the order writeToParcel writes them, and
 * AbandonedCartCreator is exposed as CREATOR so Android can rebuild instances.
 */
package com.tordabex.abandoned_carts;

import android.os.Parcel;
import android.os.Parcelable;

import com.tordabex.util.ResponseParser;

public class AbandonedCartModel implements Parcelable {

    /**
     * Every field stays a raw string as received, including numeric ones such as cart_total and
     * cart_count_products; none is converted in this class.
     */
    String id_cart = null;
    String date_add = null;
    String email = null;
    String firstname = null;
    String lastname = null;
    String customer = null;
    String shop_name = null;
    String carrier_name = null;
    String cart_total = null;
    String cart_count_products = null;
    String account_registered = null;
    String phone = null;

    public AbandonedCartModel() {
    }

    public String getAccount_registered() {
        return account_registered;
    }

    /**
     * Unlike getId_cart, this returns the cart id converted to an int by ResponseParser.parseInt.
     */
    public int getCardId() {
        return ResponseParser.parseInt(id_cart);
    }

    public String getCart_count_products() {
        return cart_count_products;
    }

    public String getCart_total() {
        return cart_total;
    }

    public String getCustomer() {
        return customer;
    }

    public String getDate_add() {
        return date_add;
    }

    public String getEmail() {
        return email;
    }

    public String getId_cart() {
        return id_cart;
    }

    public String getPhone() {
        return phone;
    }

    public String getShop_name() {
        return shop_name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this static field by name when it unparcels the class, so it must stay
     * public, static and named CREATOR.
     */
    public static final Creator<AbandonedCartModel> CREATOR = new AbandonedCartCreator();

    @Override
    public String toString() {
        return "AbandonedCartModel{" +
                "id_cart='" + id_cart + '\'' +
                ", date_add='" + date_add + '\'' +
                ", email='" + email + '\'' +
                ", firstname='" + firstname + '\'' +
                ", lastname='" + lastname + '\'' +
                ", customer='" + customer + '\'' +
                ", shop_name='" + shop_name + '\'' +
                ", carrier_name='" + carrier_name + '\'' +
                ", cart_total='" + cart_total + '\'' +
                ", cart_count_products='" + cart_count_products + '\'' +
                ", account_registered='" + account_registered + '\'' +
                ", phone='" + phone + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is a contract with the Parcel constructor: swapping two writes here, for
        // example email and date_add, would silently put each value into the other field on read.
        dest.writeString(id_cart);
        dest.writeString(date_add);
        dest.writeString(email);
        dest.writeString(firstname);
        dest.writeString(lastname);
        dest.writeString(customer);
        dest.writeString(shop_name);
        dest.writeString(carrier_name);
        dest.writeString(cart_total);
        dest.writeString(cart_count_products);
        dest.writeString(account_registered);
        dest.writeString(phone);
    }

    /**
     * Reads the twelve strings in the same order writeToParcel wrote them; firstname, lastname and
     * carrier_name travel through the parcel even though they have no getters.
     */
    protected AbandonedCartModel(Parcel in) {
        id_cart = in.readString();
        date_add = in.readString();
        email = in.readString();
        firstname = in.readString();
        lastname = in.readString();
        customer = in.readString();
        shop_name = in.readString();
        carrier_name = in.readString();
        cart_total = in.readString();
        cart_count_products = in.readString();
        account_registered = in.readString();
        phone = in.readString();
    }
}
