/*
 * Reports each selection in the behaviour spinner to the fragment's selectBehaviour(), without
 * passing on the position.
 */
package com.tordabex.products.edit.presta;

import android.view.View;
import android.widget.AdapterView;

class BehaviourSelectedListener implements AdapterView.OnItemSelectedListener {
    final ProductEditFragmentPresta_ViewBinding binding;
    final ProductEditFragmentPresta fragment;

    BehaviourSelectedListener(ProductEditFragmentPresta_ViewBinding binding, ProductEditFragmentPresta fragment) {
        this.binding = binding;
        this.fragment = fragment;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // A spinner also reports its initial selection after the adapter is set or setSelection is
        // called, so this can run without any user action.
        fragment.selectBehaviour();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
