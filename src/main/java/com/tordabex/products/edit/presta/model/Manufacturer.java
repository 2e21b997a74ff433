/*
 * Holds a manufacturer id and display value that Gson reads from id_manufacturer and value. Two
 * null ids count as equal, and any object that is not a Manufacturer is unequal.
 */
package com.tordabex.products.edit.presta.model;

import com.google.gson.annotations.SerializedName;

/**
 * Model keyed by id_manufacturer; equals compares ids only.
 */
public class Manufacturer {
    @SerializedName("id_manufacturer")
    protected String idManufacturer;

    @SerializedName("value")
    protected String value;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Manufacturer)) return false;
        String other = ((Manufacturer) o).getIdManufacturer();
        return idManufacturer == null ? other == null : idManufacturer.equals(other);
    }

    @Override
    public int hashCode() {
        // Every instance returns 0, which keeps hashCode consistent with the id-only equals;
        // EditObjectPresta builds its none entry with id 0.
        return 0;
    }

    public String getIdManufacturer() {
        return idManufacturer;
    }

    public String getValue() {
        return value;
    }

    public Manufacturer(String idManufacturer) {
        this.idManufacturer = idManufacturer;
    }

    public Manufacturer(String id, String value) {
        this.idManufacturer = id;
        this.value = value;
    }
}
