package com.tordabex.infocard;

import android.view.View;
import android.widget.TextView;

/**
 * Custom focus listener class to handle item select mode events.
 */
class FocusSelectListener implements android.view.View.OnFocusChangeListener {
    final InfoCardFragment owner;

    /**
     * FocusSelectListener constructor
     * @param owner - "this" reference from InfoCardFragment
     */
    FocusSelectListener(InfoCardFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Only attached to TextView value rows; any other view type would fail this cast.
        TextView selectableItem = (TextView) view;
        if (hasFocus && !owner.selectMode) {
            selectableItem.setSelectAllOnFocus(false);
            // outside of select mode, focus is forwarded as a click
            selectableItem.performClick();
        } else if (hasFocus) {
            selectableItem.setSelectAllOnFocus(false);
            owner.selectMode = false;
        }
    }
}
