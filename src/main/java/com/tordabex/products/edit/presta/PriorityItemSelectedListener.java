/*
 * Records a priority choice in the product. The field name is keyed by the id of the spinner that
 * reported the selection.
 */
package com.tordabex.products.edit.presta;

import android.view.View;
import android.widget.AdapterView;

import com.tordabex.products.edit.presta.model.ProductPresta;

class PriorityItemSelectedListener implements AdapterView.OnItemSelectedListener {
    final ProductEditFragmentPresta fragment;

    PriorityItemSelectedListener(ProductEditFragmentPresta fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        ProductPresta product = fragment.prestaPresenter.uploadImages();
        String fieldName = fragment.getPriorityFieldName(position);
        // Keying by parent.getId() lets one listener be shared by several spinners. The fragment
        // turns the position into the stored field name.
        product.setPriorityManagement(parent.getId(), fieldName);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
