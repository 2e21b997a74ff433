/*
 * Connects the quantity field's keyboard actions to PickupAdapter.applyPickup for one row.
 */
package com.tordabex.pickup;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/**
 * Applies the entered quantity on Enter or Done
 */
class QtyEditorActionListener implements TextView.OnEditorActionListener {
    final PickupAdapter adapter;
    final ProductsAdapter.PickupViewHolder holder;

    QtyEditorActionListener(PickupAdapter adapter, ProductsAdapter.PickupViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // event may be null for editor actions, hence the null check before reading the key code.
        if (( event != null && KeyEvent.KEYCODE_ENTER == event.getKeyCode()) ||
                (EditorInfo.IME_ACTION_DONE == actionId))
            adapter.applyPickup(holder);
        // Returning false reports the action as not consumed, so the default handling for it still
        // runs.
        return false;
    }
}
