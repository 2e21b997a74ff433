/*
 * Presents a searchable list of the carriers that match a tracking code, under a title that shows
 * the order's carrier name. The opener passes the tracking code, carrier name and starting search
 * text as arguments and sets a target fragment, which onAttach casts to OnCarrierClickListener to
 * receive the choice. onCreateDialog builds the list, attaches CarrierClickListener for taps and
 * CarrierSearchWatcher on the search field, then fills the field with the starting text. The
 * package-level fields carriers, adapter, searchEdit, listView and listener are state shared with
 * CarrierFilter and CarrierClickListener, which read them and replace some of them.
 */
package com.tordabex.tracking;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Magento.MobileAssistant.R;
import com.tordabex.ToastDialogFragment;
import timber.log.Timber;

import java.util.ArrayList;

public class CarrierListDialog extends ToastDialogFragment {
    public static final String BUNDLE_TRACKING_CODE = "bundle_tracking_code";
    public static final String BUNDLE_ORDER_CARRIER_NAME = "bundle_order_carrier";
    public static final String BUNDLE_SEARCH_TEXT = "bundle_search_text";
    /**
     * Full list from CarrierRegistry for the tracking code; the filter reads it but does not
     * change it.
     */
    ArrayList<CarrierItem> carriers;
    /**
     * Replaced by CarrierFilter on each filter pass, so it refers to the adapter currently on
     * listView.
     */
    CarrierAdapter adapter;
    EditText searchEdit;
    ListView listView;
    OnCarrierClickListener listener;
    private Activity activity;
    private Context context;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        context = activity;
        try {
            // A null target fragment casts without error and leaves listener null; only a target
            // of another type throws.
            listener = (OnCarrierClickListener) getTargetFragment();
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement ClickCarrierListener");
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Relies on onAttach having stored the activity, which happens before onCreateDialog.
        LayoutInflater inflater = activity.getLayoutInflater();

        Bundle args = getArguments();
        // Arguments must have been set by the opener, because getArguments is used without a null
        // check.
        String trackingCode = args.getString(BUNDLE_TRACKING_CODE);
        String recommendedCarrier = args.getString(BUNDLE_ORDER_CARRIER_NAME);
        String currentSearchText = args.getString(BUNDLE_SEARCH_TEXT);

        carriers = CarrierRegistry.getMatchingCarriers(trackingCode);
        adapter = new CarrierAdapter(R.layout.carrier_list_item, carriers);

        View view = inflater.inflate(R.layout.dialog_carrier_list, null);
        listView = (ListView) view.findViewById(R.id.dialog_carrier_lvCarriers);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new CarrierClickListener(this));

        searchEdit = (EditText) view.findViewById(R.id.dialog_carrier_etSearch);
        searchEdit.addTextChangedListener(new CarrierSearchWatcher(this));
        // The watcher is added before setText, so it is notified of the restored search text as
        // well.
        searchEdit.setText(currentSearchText);

        View titleView = inflater.inflate(R.layout.dialog_tracking_title, null);

        TextView carrierNameView = (TextView) titleView.findViewById(R.id.tvSubtitleValue);
        carrierNameView.setText(recommendedCarrier);
        RelativeLayout launchLayout = (RelativeLayout) titleView.findViewById(R.id.rlTitleContainer);
        // A tap on the title area shows the recommended carrier name as a toast.
        launchLayout.setOnClickListener(new CarrierTitleClickListener(this, recommendedCarrier));

        // The two custom views go into an AlertDialog that has no buttons, so a choice is made by
        // tapping an item.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCustomTitle(titleView)
                .setView(view);

        return builder.create();
    }

    /**
     * Keeps a row's views in its tag so that recycled rows skip findViewById.
     */
    private static class ViewHolder {
        TextView nameView;
        ImageView logoView;
    }

    /**
     * Each adapter keeps the list it was built with; filtering makes a new adapter instead of
     * changing this one's items.
     */
    class CarrierAdapter extends ArrayAdapter<CarrierItem> implements Filterable {
        /**
         * Back-reference that CarrierFilter uses to reach the dialog's list, search field and list
         * view.
         */
        final CarrierListDialog dialog = CarrierListDialog.this;
        /**
         * Set by CarrierFilter on the adapter that ran the filter, just before that adapter is
         * replaced.
         */
        ArrayList<CarrierItem> filtered;
        private ArrayList<CarrierItem> items;

        public CarrierAdapter(int textViewResourceId, ArrayList<CarrierItem> objects) {
            super(context, textViewResourceId, objects);
            this.items = objects;
        }

        @Override
        public Filter getFilter() {
            return new CarrierFilter(this);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            ViewHolder holder;
            // convertView is null the first time a row is drawn; after that it is a recycled row
            // with its holder in the tag.
            if (v == null) {
                LayoutInflater vi = getActivity().getLayoutInflater();
                v = vi.inflate(R.layout.carrier_list_item, null);
                holder = new ViewHolder();
                holder.nameView = (TextView) v.findViewById(R.id.carrier_list_item_tvCarrier);
                holder.logoView = (ImageView) v.findViewById(R.id.carrier_list_item_ivLogo);
                v.setTag(holder);
            } else {
                holder = (ViewHolder) v.getTag();
            }

            holder.nameView.setText(items.get(position).getName());

            // If the logo resource is not found, the failure is only logged and the row is still
            // shown.
            try {
                Drawable mDrawable = ContextCompat.getDrawable(context, items.get(position).getLogoRes());
                holder.logoView.setImageDrawable(mDrawable);
            } catch (Resources.NotFoundException ex) {
                Timber.d("Carrier " + items.get(position).getName() + " does not have logo");
            }

            // Background order: the list's selected position first, then a carrier flagged as
            // selected, otherwise transparent.
            if (position == listView.getSelectedItemPosition()) {
                v.setBackgroundColor(ContextCompat.getColor(context, R.color.selected_item));
            } else if (items.get(position).isSelected()) {
                v.setBackgroundColor(ContextCompat.getColor(context, R.color.char_orders_fill));
            } else {
                v.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent));
            }
            return v;
        }
    }

    public interface OnCarrierClickListener {
        void onCarrierSelected(int carrierId, String searchText);
    }
}
