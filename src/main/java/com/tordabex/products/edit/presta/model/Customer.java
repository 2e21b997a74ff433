/*
 * Gson-mapped pair of a customer id read from id_customer and a value field; both stay null until
 * Gson fills them.
 */
package com.tordabex.products.edit.presta.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Customer {
    @SerializedName("id_customer")
    @Expose
    private String idCustomer;

    @SerializedName("value")
    @Expose
    private String value;

    public String getIdCustomer() {
        return idCustomer;
    }

    public String getValue() {
        return value;
    }
}
