/*
 * Opens a popup menu anchored on a product image when it is tapped; the menu's clicks go to a
 * DeleteImageMenuListener holding this listener and the tapped view.
 */
package com.tordabex.products.edit;

import android.support.v7.widget.PopupMenu;
import android.view.View;
import android.widget.ImageView;

import com.Magento.MobileAssistant.R;

class ImageClickListener implements View.OnClickListener {

    final MyBaseEditFragment fragment;
    final ImageView imageView;

    ImageClickListener (MyBaseEditFragment fragment, ImageView imageView) {
        this.fragment = fragment;
        this.imageView = imageView;
    }

    @Override
    public void onClick(View v) {
        PopupMenu popup = new PopupMenu(fragment.getContext(), imageView);
        popup.getMenuInflater().inflate(R.menu.menu_edit_image, popup.getMenu());
        // The tapped view v, not imageView, is passed on as the image to remove; bindImageMenu
        // sets this listener on that same view, so in that path the two match.
        popup.setOnMenuItemClickListener(new DeleteImageMenuListener(this, v));
        popup.show();
    }
}
