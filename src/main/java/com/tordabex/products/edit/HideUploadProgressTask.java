/*
 * Resets the upload snackbar after an upload run: both counters and the bar go back to zero, the
 * snackbar is dismissed, and the bottom padding set while it showed is removed.
 */
package com.tordabex.products.edit;

import android.view.View;

import com.Magento.MobileAssistant.R;

class HideUploadProgressTask implements Runnable {

    final MyBaseEditFragment fragment;

    HideUploadProgressTask(MyBaseEditFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.uploadFinishCount.setText(String.valueOf(0));
        fragment.uploadStartCount.setText(String.valueOf(0));
        fragment.uploadProgress.setProgress(0);
        fragment.uploadSnackbar.dismiss();
        View container = fragment.rootView.findViewById(R.id.main_container);
        container.setPadding(0, 0, 0, 0);
    }
}
