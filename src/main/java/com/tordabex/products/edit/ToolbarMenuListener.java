/*
 * Routes toolbar menu taps: save reaches the presenter only when the product name field is not
 * empty, otherwise a toast explains why; refresh reloads the data. Other items return false so
 * default handling can take them.
 */
package com.tordabex.products.edit;

import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.Magento.MobileAssistant.R;

class ToolbarMenuListener implements Toolbar.OnMenuItemClickListener {

    final MyBaseEditFragment fragment;

    ToolbarMenuListener(MyBaseEditFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_save: {
                // A name of only spaces counts as not empty here.
                if (!fragment.mProductName.getText().toString().isEmpty()) {
                    ((BaseProductEditPresenter) fragment.presenter).save();
                } else {
                    fragment.showToastMessage(fragment.getResources().getString(R.string.product_name_cannot_be_empty));
                }
                return true;
            }
            case R.id.refresh_list:
                fragment.presenter.loadData();
                return true;
        }
        return false;
    }
}
