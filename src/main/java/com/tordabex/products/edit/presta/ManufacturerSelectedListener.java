/*
 * Writes the manufacturer picked in a spinner into the product, looked up by position in the
 * presenter's manufacturer list.
 */
package com.tordabex.products.edit.presta;

import android.view.View;
import android.widget.AdapterView;

import com.tordabex.products.edit.presta.model.ProductPresta;

class ManufacturerSelectedListener implements AdapterView.OnItemSelectedListener {
    final ProductEditFragmentPresta fragment;

    ManufacturerSelectedListener(ProductEditFragmentPresta fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        ProductPresta product = fragment.getPresenter().uploadImages();
        // The position indexes the manufacturers list directly, so the spinner must list them in
        // the same order. A position beyond the list's size throws.
        product.setIdManufacturer(fragment.getPresenter().getEditObjects().getManufacturers().get(position).getIdManufacturer());
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
