package com.tordabex.infocard;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

/**
 * Custom LongClick listener class to handle long click item events.
 */
class LongClickSelectListener implements android.view.View.OnLongClickListener {
    final InfoCardFragment owner;

    /**
     * LongClickSelectListener constructor
     * @param owner - "this" reference from InfoCardFragment
     */
    LongClickSelectListener(InfoCardFragment owner) {
        this.owner = owner;
    }

    @Override
    public boolean onLongClick(View v) {
        // Sets select mode first so the focus gained from requestFocus below is not forwarded as a
        // click by FocusSelectListener.
        owner.selectMode = true;
        TextView selectableItem = (TextView) v;
        selectableItem.setCursorVisible(true);
        selectableItem.setTextIsSelectable(true);
        selectableItem.setSelectAllOnFocus(true);
        selectableItem.requestFocus();
        selectableItem.setHighlightColor(Color.DKGRAY);
        // the long click is not consumed, so the view still handles it further
        return false;
    }
}
