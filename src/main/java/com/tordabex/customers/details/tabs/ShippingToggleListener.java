/*
 * Click handler for the shipping card of MoreAdressesTab: it flips the tab's shared
 * shippingExpanded flag, then animates the shipping list closed or open and changes the arrow icon
 * to the opposite action.
 */
package com.tordabex.customers.details.tabs;

import android.view.View;

import com.Magento.MobileAssistant.R;

class ShippingToggleListener implements View.OnClickListener {

    final MoreAdressesTab tab;

    ShippingToggleListener(MoreAdressesTab tab) {
        this.tab = tab;
    }

    @Override
    public void onClick(View view) {
        tab.shippingExpanded = !tab.shippingExpanded;
        if (! tab.shippingExpanded) {
            MoreAdressesTab.collapseView(tab.shippingList);
            tab.shippingCollapse.setImageResource(R.drawable.ic_expand_grey600);
        } else {
            MoreAdressesTab.expandView(tab.shippingList);
            tab.shippingCollapse.setImageResource(R.drawable.ic_collapse_grey600);
        }
    }
}
