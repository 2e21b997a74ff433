/*
 * Lists sort options, each row with an ascending and a descending button. Which button looks
 * selected comes from the sorting saved in preferences under sortKey, read again for every row in
 * getView, not from the options' own flags. A button's listener sets the option's direction, saves
 * it, clears the direction of all other options through resetSortExcept, tells the presenter and
 * calls notifyDataSetChanged so every row redraws from the newly saved state.
 */
package com.tordabex.sort;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.Magento.MobileAssistant.R;
import com.tordabex.base2.FilterableListFragment;
import com.tordabex.base2.FilterablePresenter;
import com.tordabex.preferences.PreferenceController;

import java.util.ArrayList;

public class SortableAdapter extends ArrayAdapter<SortOption> {

    /**
     * Copy of the list passed in that holds the same SortOption objects, so resetting them here
     * also changes the options the base ArrayAdapter holds; getItem reads from this list.
     */
    private ArrayList<SortOption> items;
    private int layoutRes;
    private FilterableListFragment tagHolder;
    FilterablePresenter fragment;
    String sortKey;
    PreferenceController preferences;

    public SortableAdapter(Context context,
                                   int resource,
                           ArrayList<SortOption> sortFilters,
                           FilterableListFragment tagHolder,
                                   String sortKey,
                                FilterablePresenter fragment) {
        super(context, resource, sortFilters);
        this.fragment = fragment;
        this.layoutRes = resource;
        this.tagHolder = tagHolder;
        // Without an explicit key, the tag of tagHolder names the saved sorting, so each list
        // keeps its own sort.
        if (sortKey != null) {
            this.sortKey = sortKey;
        } else {
            this.sortKey = tagHolder.getTag();
        }
        items = new ArrayList<>();
        items.addAll(sortFilters);
        preferences = new PreferenceController(context);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent)
    {
        View v = view;
        // Reuses a recycled row when one is given; listeners are bound anew below because a
        // recycled row may have shown another option.
        if (v == null) {
            LayoutInflater vi;
            vi = LayoutInflater.from(getContext());
            v = vi.inflate(layoutRes, null);
        }

        SortOption item = getItem(position);
        if (item != null) {
            SortOption savedState = preferences.loadSorting(sortKey);
            // Only the option whose key equals the saved key is highlighted, in the saved
            // direction; all others show both buttons unselected.
            if (savedState != null &&
                    item.getKey().equals(savedState.getKey())) {
                if (savedState.isAscending()) {
                    v.findViewById(R.id.sort_asc).setSelected(true);
                    ((ImageView) v.findViewById(R.id.sort_asc)).setImageResource(R.drawable.ic_action_order_asc_selected);
                    v.findViewById(R.id.sort_desc).setSelected(false);
                    ((ImageView) v.findViewById(R.id.sort_desc)).setImageResource(R.drawable.ic_action_order_desc);
                } else {
                    v.findViewById(R.id.sort_asc).setSelected(false);
                    ((ImageView) v.findViewById(R.id.sort_asc)).setImageResource(R.drawable.ic_action_order_asc);
                    v.findViewById(R.id.sort_desc).setSelected(true);
                    ((ImageView) v.findViewById(R.id.sort_desc)).setImageResource(R.drawable.ic_action_order_desc_selected);
                }
            } else {
                v.findViewById(R.id.sort_asc).setSelected(false);
                ((ImageView) v.findViewById(R.id.sort_asc)).setImageResource(R.drawable.ic_action_order_asc);
                v.findViewById(R.id.sort_desc).setSelected(false);
                ((ImageView) v.findViewById(R.id.sort_desc)).setImageResource(R.drawable.ic_action_order_desc);
            }

            TextView title = (TextView) v.findViewById(android.support.v4.R.id.title);
            title.setText(item.getLabel());

            v.findViewById(R.id.sort_asc).setOnClickListener(new SortAscClickListener(this, item, position));
            v.findViewById(R.id.sort_desc).setOnClickListener(new SortDescClickListener(this, item, position));
        }
        return v;
    }

    /**
     * Example: with four options and position 2, options 0, 1 and 3 get ascending reset to false
     * while option 2 keeps its new direction.
     */
    final void resetSortExcept(int position) {
        for (int i = 0; i < items.size(); i++) {
            if (i != position) {
                items.get(i).resetAscending();
            }
        }
    }

    /**
     * Reads from the copied items list rather than from the base adapter's own storage.
     */
    @Override
    public SortOption getItem(int position) {
        return items.get(position);
    }
}
