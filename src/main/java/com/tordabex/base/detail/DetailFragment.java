/*
 * Base for detail screens: subclasses assign rootView, then onCreateView looks up the shared
 * toolbar, empty view, progress container and customer name inside it. Once the view exists, the
 * toolbar becomes the activity's action bar, its navigation button goes back, and tapping the
 * customer name opens that customer through the presenter's id. Showing the fragment again after a
 * hide re-installs its toolbar, and stopping it cancels the presenter's load.
 */
package com.tordabex.base.detail;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Magento.MobileAssistant.R;
import com.tordabex.MainApp;
import com.tordabex.base.BaseFragment;
import com.tordabex.util.ResponseParser;

public abstract class DetailFragment extends BaseFragment {

    public DetailPresenter presenter;
    protected TextView customerName;
    private String phone;

    /**
     * Places a call to the number last passed to setPhone2; starting the intent is handed to
     * ResponseParser.startIntent.
     */
    public void callCustomer() {
        final Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:" + phone));
        ResponseParser.startIntent(getActivity(), getResources(), intent);
    }

    public void setPhone2(final String phone) {
        this.phone = phone;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Nothing here inflates a layout, so rootView must already hold the inflated view, or
        // these lookups throw NullPointerException.
        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        emptyView = (TextView) rootView.findViewById(R.id.empty_view);
        progressContainer = (LinearLayout) rootView.findViewById(R.id.progress_bar);
        customerName = (TextView) rootView.findViewById(R.id.customer_name);
        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
            if (!MainApp.getInstance().isTwoPane()) {
                ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // When no presenter is set, there is no load to cancel.
        if (presenter != null) {
            presenter.cancelTask();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        // The up arrow appears only in the one-pane layout.
        if (!MainApp.getInstance().isTwoPane()) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(true);
            ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeButtonEnabled(true);
        }
        // toolbar must be non-null here; unlike customerName, it is not checked.
        toolbar.setNavigationOnClickListener(new BackClickListener(this));
        // Only in the one-pane layout is the name bolded, hinting it can be tapped; it stays
        // clickable in both layouts.
        if (!MainApp.getInstance().isTwoPane() && customerName != null) {
            customerName.setTypeface(customerName.getTypeface(), Typeface.BOLD);
        }
        if (customerName != null) {
            customerName.setOnClickListener(new CustomerClickListener(this));
        }
    }

    public abstract void bindData(Object data);
}
