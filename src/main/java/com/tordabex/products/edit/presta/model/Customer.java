package com.tordabex.products.edit.presta.model;

import b.c.e.a.a_2;
import b.c.e.a.c_2;

/**
 * Both fields are filled only by the mapper from the id_customer and value keys.
 */
public class Customer {
    @c_2("id_customer")
    @a_2
    private String idCustomer;

    @c_2("value")
    @a_2
    private String value;

    public String getIdCustomer() {
        return idCustomer;
    }

    public String getValue() {
        return value;
    }
}
