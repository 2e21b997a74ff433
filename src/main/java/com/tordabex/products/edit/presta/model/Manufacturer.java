package com.tordabex.products.edit.presta.model;

import com.google.gson.annotations.SerializedName;

/**
 * Model keyed by id_manufacturer; equals compares ids only.
 */
public class Manufacturer {
    @SerializedName("id_manufacturer")
    protected String idManufavturer;

    @SerializedName("value")
    protected String value;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Manufacturer)) return false;
        String other = ((Manufacturer) o).getIdManufavturer();
        return idManufavturer == null ? other == null : idManufavturer.equals(other);
    }

    @Override
    public int hashCode() {
        // Constant hash keeps hashing consistent with id-only equality.
        return 0;
    }

    public String getIdManufavturer() {
        return idManufavturer;
    }

    public String getValue() {
        return value;
    }

    public Manufacturer(String idManufavturer) {
        this.idManufavturer = idManufavturer;
    }

    public Manufacturer(String id, String value) {
        this.idManufavturer = id;
        this.value = value;
    }
}
