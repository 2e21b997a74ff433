/*
 * Shows the order's admin comments, read from order_info.admin_comments in the details response,
 * as a list built by OrderHistoryAdapter. When there are none it shows the empty view. It
 * registers itself with the parent details fragment as historyPage when created, and it finds its
 * recycler view only at bind time.
 */
package com.tordabex.orders.detail.tabs;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.Magento.MobileAssistant.R;
import com.tordabex.infocard.BindableFragment;
import com.tordabex.orders.detail.OrderDetailsFragment;

import timber.log.Timber;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Order comments tab
 */
public class OrderCommentsFragment extends BindableFragment {

    ListView commentList;

    @Override
    protected void bindData(Object item) {

        JSONObject orderInfo = (JSONObject) item;

        // A response without order_info makes getJSONObject throw; the error is logged and the
        // empty view is shown.
        JSONObject order_info = null;
        try {
            order_info = orderInfo.getJSONObject("order_info");
        } catch (JSONException e) {
            Timber.e(e);
        }

        if (order_info == null) {
            setStatusVisible(true);
            return;
        }

        setStatusVisible(false);

        JSONArray jArray = null;
        if (order_info.has("admin_comments")) {
            try {
                jArray = order_info.getJSONArray("admin_comments");
            } catch (JSONException e) {
                Timber.e(e);
            }
        }

        // The layout manager and adapter are created anew on every bind, replacing the previous
        // list.
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity().getBaseContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);

        // A missing or empty admin_comments array, or one that failed to parse, shows the empty
        // view.
        if (jArray != null && jArray.length() > 0) {
            setStatusVisible(false);
            recyclerView.setAdapter(new OrderHistoryAdapter(context, jArray));
        } else {
            setStatusVisible(true);
        }
    }

    /**
     * Clears the comment list
     */
    public void clearComments() {
        if (commentList == null) {
            //we'll not clear list if it wasn't instantiated
        } else {
            commentList.removeAllViews();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // Lets the parent reach this tab directly; nothing is registered when the tab sits under
        // any other parent.
        if (getParentFragment() instanceof OrderDetailsFragment) {
            ((OrderDetailsFragment) getParentFragment()).historyPage = this;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment

        rootView = inflater.inflate(R.layout.items_tab_fragment, container, false);
        // The list itself is located in bindData, not here.
        emptyView = (TextView) rootView.findViewById(R.id.empty_view);

        return rootView;
    }

}
