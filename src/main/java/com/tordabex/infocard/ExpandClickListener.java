package com.tordabex.infocard;

import android.view.View;

/**
 * Custom click listener class to handle expand button events.
 */
class ExpandClickListener implements View.OnClickListener {
    /**
     * The view must be the card root, since toggleCard looks up card_layout inside it.
     */
    final InfoCardFragment owner;
    final View view;
    final String key;

    /**
     * ExpandClickListener constructor
     * @param owner - "this" reference from InfoCardFragment
     * @param view - root of current info card based on info_card.xml
     * @param key - save expanded state for this value
     */
    ExpandClickListener(InfoCardFragment owner, View view, String key) {
        this.owner = owner;
        this.view = view;
        this.key = key;
    }

    /**
     * Delegates to the owner so the expanded state is stored under the key for the current
     * connection.
     */
    @Override
    public void onClick(View v) {
        owner.toggleCard(view, key);
    }
}
