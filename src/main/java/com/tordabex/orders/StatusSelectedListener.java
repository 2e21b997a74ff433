/*
 * Colours the spinner's selected text. A disabled spinner shows the disabled colour; an enabled
 * one shows the colour AppHelper maps to the selected status code, with black as the fallback. A
 * null view is skipped, and the view is cast to TextView. OrderStatusDialog.setControlsEnabled
 * also calls this listener directly.
 */
package com.tordabex.orders;

import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.Magento.MobileAssistant.R;
import com.tordabex.util.AppHelper;
import com.tordabex.widgets.StatusItem;

class StatusSelectedListener implements AdapterView.OnItemSelectedListener {
    final OrderStatusDialog dialog;

    StatusSelectedListener(OrderStatusDialog orderStatusDialog) {
        dialog = orderStatusDialog;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (view == null)
            return;
        if (!dialog.statusSpinner.isEnabled()) {
            ((TextView) view).setTextColor(ContextCompat.getColor(dialog.getContext(), R.color.button_disabled_layout));
        } else {
            ((TextView) view).setTextColor(AppHelper.getColor(((StatusItem) parent.getItemAtPosition(position)).getCode(), Color.BLACK));
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {}
}
