/*
 * Popup menu dismiss handler that keeps a reference to the fragment; dismissing the menu triggers
 * no action.
 */
package com.tordabex.orders.trackactions;

import android.widget.PopupMenu;

class MenuDismissListener implements PopupMenu.OnDismissListener {
    final TrackingFragment fragment;

    MenuDismissListener(TrackingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDismiss(PopupMenu menu) {
    }
}
