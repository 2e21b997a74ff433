package com.tordabex.products.edit.presta.model;

import b.c.e.a.c_2;

/**
 * Model keyed by id_manufacturer; equals casts unchecked and a null id throws.
 */
public class Manufacturer {
    @c_2("id_manufacturer")
    protected String idManufavturer;

    @c_2("value")
    protected String value;

    @Override
    public boolean equals(Object o) {
        return idManufavturer.equals(((Manufacturer) o).getIdManufavturer());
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
