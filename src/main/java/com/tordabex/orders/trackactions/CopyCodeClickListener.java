/*
 * On click, puts the tracking code on the system clipboard as plain text. It then shows the
 * localized copied-to-clipboard toast through the fragment.
 */
package com.tordabex.orders.trackactions;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;

import com.Magento.MobileAssistant.R;

class CopyCodeClickListener implements View.OnClickListener {
    final TrackingFragment fragment;
    final String trackingCode;

    CopyCodeClickListener(TrackingFragment fragment, String trackingCode) {
        this.fragment = fragment;
        this.trackingCode = trackingCode;
    }

    @Override
    public void onClick(View v) {
        ClipboardManager clipBoard = (ClipboardManager) fragment.context
                .getSystemService(Context.CLIPBOARD_SERVICE);
        // "Tracking code" is only the clip's label; the copied content is the code itself.
        ClipData clip = ClipData.newPlainText("Tracking code", trackingCode);
        clipBoard.setPrimaryClip(clip);
        fragment.showToast(fragment.resources.getString(R.string.copied_to_clipboard));
    }
}
