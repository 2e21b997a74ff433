/*
 * Checkbox handler that forwards the checked state to the list presenter and mirrors it in the
 * fragment's allChecked flag.
 */
package com.tordabex.products.list;

import android.widget.CompoundButton;

import com.Magento.MobileAssistant.R;
import com.tordabex.MainApp;

class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

    final ProductListFragment presenter;

    CheckedChangeListener(ProductListFragment presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        ((ProductListPresenter) presenter.presenter).setChecked(isChecked);
        presenter.allChecked = isChecked;

        // With no connection there is nothing more to do. When the connection's orderStatuses is
        // "-1", checking shows a snackbar asking the user to choose filter criteria.
        if (MainApp.getInstance().getCurrentConnection() == null)
            return;

        if (MainApp.getInstance().getCurrentConnection().orderStatuses.equals("-1") && isChecked)
            presenter.showSnackbar(MainApp.getInstance().getString(R.string.choose_some_criteria_in_filter));
    }
}
