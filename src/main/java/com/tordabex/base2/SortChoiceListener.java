/*
 * Handles a tap in the date preset dialog built by showDateDialog. The tapped row index goes to
 * selectDateFilter, where index 11 opens the custom range picker.
 */
package com.tordabex.base2;

import android.content.DialogInterface;

class SortChoiceListener implements DialogInterface.OnClickListener {

    final FilterableListFragment fragment;

    SortChoiceListener(FilterableListFragment filterableListFragment) {
        fragment = filterableListFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.presenter.selectDateFilter(which);
    }
}
