/*
 * Shows a JSON array of shipment tracks as RecyclerView rows, one JSON object per row, filling the
 * track number, carrier title and creation date. Each field can come from either of two key names.
 * onCreateViewHolder inflates the row layout and hands each holder a click relay built from this
 * adapter, and onBindViewHolder reads the object at the row's position. The array is kept by
 * reference and getItemCount reads its length on every call, so any change to the array shows up
 * in the count the next time the list asks.
 */
package com.tordabex.orders.detail.tabs;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Magento.MobileAssistant.R;
import com.tordabex.orders.trackactions.TrackingFragment;
import com.tordabex.util.DateUtils;
import com.tordabex.util.ResponseParser;

import timber.log.Timber;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrackListAdapter extends RecyclerView.Adapter<TrackListAdapter.TrackViewHolder> {
    Context context;
    JSONArray tracks;
    TrackingFragment fragment;

    public TrackListAdapter(Context context, JSONArray tracks, TrackingFragment fragment) {
        this.context = context;
        this.tracks = tracks;
        this.fragment = fragment;
    }

    @Override
    public void onBindViewHolder(TrackViewHolder holder, int position) {
        // optJSONObject gives null for an index out of range or a non-object entry, so that row is
        // left as it was and a recycled holder keeps its old text.
        JSONObject data = tracks.optJSONObject(position);
        if (data == null){
            return;
        }
        context.getResources();
        try{
            String trackNumber = null;
            // "track_number" wins when both keys are present; with neither key the number view
            // keeps whatever text a recycled holder already had.
            if (data.has("track_number")){
                trackNumber = data.getString("track_number");
            } else if (data.has("tracking_number")){
                trackNumber = data.getString("tracking_number");
            }
            if (trackNumber != null){
                holder.trackNumberValue.setText(trackNumber);
            }
            // The weight row is hidden on every bind, whatever the data holds.
            holder.weightView.setVisibility(View.GONE);
            String carrierName = null;
            if (data.has("title")){
                carrierName = data.getString("title");
            } else if (data.has("carrier_name")){
                carrierName = data.getString("carrier_name");
            }
            if (carrierName != null){
                // Only the carrier name goes through ResponseParser.cleanText before it is shown.
                carrierName = ResponseParser.cleanText(carrierName);
                holder.titleValue.setText(carrierName);
            }
            String createdAt = null;
            // "date_add" is preferred over "created_at", and the raw string is passed to
            // DateUtils.formatDbDateTime for display.
            if (data.has("date_add")){
                createdAt = data.getString("date_add");
            } else if (data.has("created_at")){
                createdAt = data.getString("created_at");
            }
            if (createdAt != null){
                holder.createdAtValue.setText(DateUtils.formatDbDateTime(createdAt));
            }

        } catch (JSONException ex){
            // A JSONException stops the bind at the failing key, so the fields after it keep their
            // earlier text.
            Timber.e(ex);
        }

    }

    /**
     * Returns null rather than throwing for a position outside the array.
     */
    public JSONObject getItem(int position){
        return tracks.optJSONObject(position);
    }
    @Override public int getItemCount() {
        return tracks.length();
    }

    @Override public TrackViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.track_list_item, viewGroup, false);
        return new TrackViewHolder(view, new ItemClickRelay(this));
    }

    /**
     * Caches the row's views once so each bind skips findViewById, and forwards the row click with
     * its position.
     */
    public static class TrackViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ItemClickListener itemClickListener;
        RelativeLayout weightView;
        TextView trackNumberTitle;
        TextView trackNumberValue;
        TextView weightValue;
        TextView titleTitle;
        TextView titleValue;
        TextView createdAtValue;

        public TrackViewHolder(View itemView, ItemClickListener listener) {
            super(itemView);
            this.itemClickListener = listener;
            itemView.setClickable(true);
            itemView.setOnClickListener(this);
            weightView = (RelativeLayout) itemView.findViewById(R.id.weight_view);
            trackNumberTitle = (TextView)itemView.findViewById(R.id.track_number_title);
            trackNumberValue = (TextView)itemView.findViewById(R.id.track_number_value);
            weightValue = (TextView)itemView.findViewById(R.id.weight_value);
            titleTitle = (TextView)itemView.findViewById(R.id.title_title);
            titleValue = (TextView)itemView.findViewById(R.id.title_value);
            createdAtValue = (TextView)itemView.findViewById(R.id.created_at_value);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the row is being
            // removed or laid out, so the listener may receive -1.
            this.itemClickListener.onItemClick(view, getAdapterPosition());

        }

        public interface ItemClickListener {
            public void onItemClick(View v, int pos);
        }


    }
}
