/*
 * Handles the image-source popup menu by sending the library choice or the camera choice to the
 * presenter.
 */
package com.tordabex.products.edit.presta;

import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;

import com.Magento.MobileAssistant.R;

class ImageSourceMenuListener implements PopupMenu.OnMenuItemClickListener {
    final ProductEditFragmentPresta fragment;

    ImageSourceMenuListener(ProductEditFragmentPresta fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Both actions pass false, and the presenter forwards it unchanged as the flag of the
        // view's permission request. Unknown item ids fall through, and true is still returned.
        switch (item.getItemId()) {
            case R.id.choose_from_library:{
                fragment.prestaPresenter.chooseFromLibrary(false);
                break;
            }
            case R.id.take_photo:{
                fragment.prestaPresenter.takePhoto(false);
                break;
            }
        }
        return true;
    }
}
