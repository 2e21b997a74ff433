/*
 * Chart marker popup that shows the value of the highlighted entry in one TextView and is drawn
 * centered just above the touched point.
 */
package com.tordabex.dashboard;

import android.content.Context;
import android.widget.TextView;

import com.Magento.MobileAssistant.R;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.Utils;

import java.text.DecimalFormat;

public class MyMarkerView extends MarkerView {

    private TextView contentView;

    /**
     * The layout passed in must contain a TextView with id tvContent, because it is looked up once
     * here and reused on every refresh.
     */
    public MyMarkerView(Context context, int layoutResource) {
        super(context, layoutResource);
        contentView = (TextView) findViewById(R.id.tvContent);
    }

    @Override
    public int getXOffset(float xpos) {
        // this will center the marker-view horizontally
        return -(getWidth() / 2);
    }

    @Override
    public int getYOffset(float xpos) {
        // this will cause the marker-view to be above the selected value
        return -getHeight();
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        // Candle entries show their high value with no decimals and grouped thousands; any other
        // entry shows its value with up to two decimals, so 1234.567 becomes 1,234.57 and 5.0
        // becomes 5 in an English locale.
        if (e instanceof CandleEntry) {

            CandleEntry ce = (CandleEntry) e;

            contentView.setText("" + Utils.formatNumber(ce.getHigh(), 0, true));
        } else {
            DecimalFormat mFormat = new DecimalFormat("###,###,###,##0.##");
            contentView.setText("" + mFormat.format(e.getVal()));
        }
    }
}
