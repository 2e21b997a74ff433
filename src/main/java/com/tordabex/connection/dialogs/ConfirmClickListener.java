/*
 * Confirms the colour dialog by passing its serialized colours to the host activity, which must
 * implement StatusColorDialog.ColorPickListener or the cast fails, and then dismisses the dialog.
 */
package com.tordabex.connection.dialogs;

import android.support.v7.app.AlertDialog;
import android.view.View;

 class ConfirmClickListener implements View.OnClickListener {
        final StatusColorDialog fragment;
        final AlertDialog dialog;

        ConfirmClickListener(StatusColorDialog fragment, AlertDialog dialog) {
            this.fragment = fragment;
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            StatusColorDialog.ColorPickListener act = (StatusColorDialog.ColorPickListener) fragment.getActivity();
            act.onColorPicked(fragment.serializeColors());
            dialog.dismiss();
        }
    }
