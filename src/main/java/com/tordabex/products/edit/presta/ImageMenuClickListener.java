/*
 * Shows a popup menu of image actions anchored on the clicked image view. The choice is handled by
 * ImageMenuItemClickListener.
 */
package com.tordabex.products.edit.presta;

import android.support.v7.widget.PopupMenu;
import android.view.View;

import com.Magento.MobileAssistant.R;

class ImageMenuClickListener implements View.OnClickListener {
    final ProductEditFragmentPresta fragment;

    ImageMenuClickListener(ProductEditFragmentPresta fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        PopupMenu popupMenu = new PopupMenu(this.fragment.getContext(), v);
        popupMenu.getMenuInflater()
                .inflate(R.menu.menu_edit_image, popupMenu.getMenu());
        // The clicked view becomes the anchor that the item listener later passes to the presenter
        // as the image to act on.
        popupMenu.setOnMenuItemClickListener(new ImageMenuItemClickListener(this, v));
        popupMenu.show();
    }
}
