/*
 * Colors the text of the spinner's selected row: grey from button_disabled_layout while the
 * spinner is disabled, otherwise the color AppHelper.getColor gives for the status code, with
 * black passed as its default. OrderStatusDialog.setControlsEnabled calls it directly, so the
 * color follows enable changes and not only user picks.
 */
package com.tordabex.orderstatus;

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

    StatusSelectedListener(OrderStatusDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // getSelectedView can return null when no row view exists, and then there is nothing to
        // color.
        if (null == view) return;
        if (!dialog.statusSpinner.isEnabled()) {
            ((TextView) (view)).setTextColor(ContextCompat.getColor(dialog.getContext(),
                    R.color.button_disabled_layout));
        } else {
            StatusItem item = (StatusItem) adapterView.getItemAtPosition(i);
            ((TextView) (view)).setTextColor(AppHelper.getColor(item.getCode(), Color.BLACK));
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }
}
