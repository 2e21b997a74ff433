/*
 * Click handler for the billing card of MoreAdressesTab: it flips the tab's shared billingExpanded
 * flag, then animates the billing list closed or open and swaps the arrow icon so it shows the new
 * state.
 */
package com.tordabex.customers.details.tabs;

import android.view.View;

import com.Magento.MobileAssistant.R;

class BillingToggleListener implements View.OnClickListener {

    final MoreAdressesTab tab;

    BillingToggleListener(MoreAdressesTab tab) {
        this.tab = tab;
    }

    @Override
    public void onClick(View v) {
        tab.billingExpanded = !tab.billingExpanded;
        if (! tab.billingExpanded) {
            MoreAdressesTab.collapseView(tab.billingList);
            tab.billingCollapse.setImageResource(R.drawable.ic_expand_grey600);
        } else {
            MoreAdressesTab.expandView(tab.billingList);
            tab.billingCollapse.setImageResource(R.drawable.ic_collapse_grey600);
        }
    }
}
