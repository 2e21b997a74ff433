/*
 * Holds a title and a list of SortableOption items, which can only be read, since nothing in this
 * class sets them.
 */
package com.tordabex.products.barcode;

import java.util.List;

import com.tordabex.products.SortableOption;

public class ProductSection {
    private String title;
    private List<SortableOption> items;

    public String getTitle() {
        return title;
    }

    public List<SortableOption> getItems() {
        return items;
    }
}
