/*
 * Holds a customer group id and name that Gson reads from id_group and name. Equality rests on the
 * id alone, so the id 0 entry added in EditObjectPresta matches any group with id 0.
 */
package com.tordabex.products.edit.presta.model;

import com.google.gson.annotations.SerializedName;

public class CustomerGroup {
    @SerializedName("id_group")
    protected String mId = "";
    @SerializedName("name")
    protected String mName = "";

    public CustomerGroup(String id) {
        mId = id;
    }

    public CustomerGroup(String id, String name) {
        mId = id;
        mName = name;
    }

    @Override
    public boolean equals(Object o) {
        return mId.equals(((CustomerGroup) o).getId());
    }

    @Override
    public int hashCode() {
        // Every instance returns 0, which keeps hashCode consistent with the id-only equals.
        return 0;
    }

    /**
     * @return the mId
     */
    public String getId() {
        return mId;
    }

    /**
     * @return the mName
     */
    public String getName() {
        return mName;
    }
}
