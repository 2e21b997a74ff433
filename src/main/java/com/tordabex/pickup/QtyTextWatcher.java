/*
 * Reacts after each edit of a product card's quantity field and toggles that same card's Apply
 * button. The other two callbacks are empty.
 */
package com.tordabex.pickup;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Watches the quantity input of a product card: Apply is enabled only while it holds text.
 */
class QtyTextWatcher implements TextWatcher {
    final PickupAdapter adapter;
    final ProductsAdapter.PickupViewHolder holder;

    QtyTextWatcher(PickupAdapter adapter, ProductsAdapter.PickupViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Only the length is tested, so text such as "0" still enables Apply; the value itself is
        // never checked here.
        holder.applyButton.setEnabled(s.length() > 0);
    }
}
