/*
 * Forwards a tap on the date label to the presenter, which asks the view to open the date preset
 * dialog.
 */
package com.tordabex.base2;

import android.view.View;

class DateSpinnerClickListener implements View.OnClickListener {

    final FilterableListFragment fragment;

    DateSpinnerClickListener(FilterableListFragment filterableListFragment) {
        fragment = filterableListFragment;
    }

    @Override
    public void onClick(View v) {
        fragment.presenter.openDateDialog();
    }

}
