/*
 * Turns a JSON array of order history entries into list rows, one per array element. Each row
 * shows a status, date, notify flag and comment. Each field is filled only when its key is present
 * in the entry.
 */
package com.tordabex.orders.detail.tabs;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Magento.MobileAssistant.R;
import com.tordabex.util.AppHelper;
import com.tordabex.util.DateUtils;
import com.tordabex.util.ResponseParser;

import timber.log.Timber;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Order comments list referred to as Order History on order details
 */
public class OrderHistoryAdapter extends RecyclerView.Adapter<OrderHistoryAdapter.HistoryViewHolder> {

    Context context;
    /**
     * Kept by reference, and getItemCount reads its current length on each call.
     */
    JSONArray history;

    public OrderHistoryAdapter(Context context, JSONArray history) {
        this.context = context;
        this.history = history;
    }

    @Override
    public void onBindViewHolder(HistoryViewHolder holder, int position) {
        JSONObject currentEntry = history.optJSONObject(position);
        // A non-object element still counts as a row but is not bound.
        if (currentEntry == null) return;
        Resources resources = context.getResources();
        try {
            holder.statusView.setVisibility(View.VISIBLE);
            holder.notifyView.setVisibility(View.VISIBLE);

            if (currentEntry.has("status")) {
                holder.statusValue.setText(ResponseParser.parseHtml(currentEntry.getString("status")));
                if (currentEntry.has("order_status_id")) {
                    String statusCode = currentEntry.getString("order_status_id");
                    // With a fallback of 0, a zero result leaves the status in the layout's text
                    // colour.
                    int statusColor = AppHelper.getColor(statusCode, 0);
                    if (statusColor != 0) {
                        holder.statusValue.setTextColor(statusColor);
                    }
                }
            }
            if (currentEntry.has("date_added")) {
                holder.dateAdded.setText(DateUtils.formatDbDateTime(currentEntry.getString("date_added")));
            }
            if (currentEntry.has("notify")) {
                // Only a value of 1 reads as yes and any other number as no; a non-numeric value
                // throws and stops the binding.
                String notifyVal = (currentEntry.getInt("notify") == 1) ? resources.getString(R.string.str_yes) : resources.getString(R.string.str_no);

                holder.notifyValue.setText(notifyVal);
            }

            if (currentEntry.has("comment")) {
                holder.commentValue.setText(ResponseParser.parseHtml(currentEntry.getString("comment")));
            }

        } catch (JSONException ex) {
            Timber.e(ex);
        }
    }

    @Override
    public int getItemCount() {
        return history.length();
    }

    @Override
    public HistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Rows are inflated from order_history_item without attaching to the parent, as
        // RecyclerView requires.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.order_history_item, parent, false);
        return new HistoryViewHolder(v);
    }

    public class HistoryViewHolder extends RecyclerView.ViewHolder {

        TextView statusValue;
        TextView dateAdded;
        TextView notifyValue;

        TextView commentTitle;
        TextView commentValue;

        LinearLayout notifyView;
        LinearLayout statusView;

        /**
         * Looks up every row view once, so binding does no findViewById calls.
         */
        public HistoryViewHolder(View itemView) {
            super(itemView);

            notifyView = (LinearLayout) itemView.findViewById(R.id.notify_view);
            statusView = (LinearLayout) itemView.findViewById(R.id.status_view);

            commentTitle = (TextView) itemView.findViewById(R.id.comment_title);
            commentValue = (TextView) itemView.findViewById(R.id.comment_value);

            statusValue = (TextView) itemView.findViewById(R.id.status_value);
            dateAdded = (TextView) itemView.findViewById(R.id.date_added_value);
            notifyValue = (TextView) itemView.findViewById(R.id.notify_value);
        }
    }

}
