/*
 * Once the full-screen preview dialog is shown, wires its close button to dismissal and starts
 * loading the image URL into the full-size image view, with a callback that resizes that view when
 * the load ends.
 */
package com.tordabex.products.details;

import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.Magento.MobileAssistant.R;
import com.tordabex.util.MediaHelper;

class PreviewDialogListener implements DialogInterface.OnShowListener {
    final ProductDetailsFragment fragment;
    final Dialog dialog;
    final String url;

    PreviewDialogListener(ProductDetailsFragment fragment, Dialog dialog, String url) {
        this.fragment = fragment;
        this.dialog = dialog;
        this.url = url;
    }

    @Override
    public void onShow(DialogInterface dialog2) {
        // Views are looked up on the stored dialog rather than on the callback argument; these
        // lookups work because the fragment sets the dialog's content view before calling show.
        ImageButton closeButton = (ImageButton) dialog.findViewById(R.id.btn_close);
        closeButton.setOnClickListener(new DismissClickListener(this));
        final ImageView thumb = (ImageView) dialog.findViewById(R.id.image_fullsize);
        ProgressBar spinner = (ProgressBar) dialog.findViewById(R.id.loading_spinner);

        MediaHelper.loadImageWithProgress(fragment.getActivity(), url, spinner, thumb, new ImageLoadSizeCallback(this, spinner, thumb));
    }
}
