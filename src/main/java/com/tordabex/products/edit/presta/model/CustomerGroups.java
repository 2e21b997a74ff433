/*
 * Pairs a language id from id_lang with that language's customer groups from value. Equality by id
 * alone lets a new CustomerGroups(id) locate the parsed entry through indexOf.
 */
package com.tordabex.products.edit.presta.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CustomerGroups {
    @SerializedName("id_lang")
    protected String mId = "";
    @SerializedName("value")
    protected List<CustomerGroup> mCustomerGroups;

    public CustomerGroups(String id) {
        mId = id;
    }

    @Override
    public boolean equals(Object o) {
        return mId.equals(((CustomerGroups) o).getId());
    }

    @Override
    public int hashCode() {
        return 0;
    }

    public List<CustomerGroup> getCustomerGroups() {
        return mCustomerGroups;
    }

    public String getId() {
        return mId;
    }
}
