/*
 * Fragment tab that shows a customer's account, billing and shipping details as up to three cards.
 * onCreate registers the tab with a parent CustomerDetailsFragment, and onCreateView keeps the
 * card container and empty view from the shared info layout. bindData parses all three sections
 * from the response and shows the empty status only when every section is empty. Otherwise it adds
 * one titled card per non-empty section, in the order other info, billing, shipping. clearInfo
 * empties the container without touching the status view.
 */
package com.tordabex.customers.details.tabs;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Magento.MobileAssistant.R;
import com.tordabex.InfoCard;
import com.tordabex.customer.InfoCardBuilder;
import com.tordabex.customer.details.CustomerDetailsFragment;
import com.tordabex.infocard.BindableFragment;

import java.util.ArrayList;

import org.json.JSONObject;

public class CustomerInfoTab extends BindableFragment {

    LinearLayout container;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Stores itself in the parent's mainInfoTab field; under any other parent nothing is
        // registered.
        if (getParentFragment() instanceof CustomerDetailsFragment) {
            ((CustomerDetailsFragment) getParentFragment()).mainInfoTab = this;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView and emptyView are inherited fields that are filled here for later use.
        rootView = inflater.inflate(R.layout.info_tab_fragment, container, false);
        this.container = (LinearLayout) rootView.findViewById(R.id.main_layout);
        this.emptyView = (TextView) rootView.findViewById(R.id.empty_view);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void bindData(Object data) {

        JSONObject respObj = (JSONObject) data;
        // Previous cards are dropped, so each bind shows only the latest response.
        container.removeAllViews();
        InfoCardBuilder infoCardBuilder = new InfoCardBuilder(context);

        ArrayList<InfoCard> additionalInfoCards = infoCardBuilder.parseAccountInfo(respObj);
        ArrayList<InfoCard> billingCards = infoCardBuilder.parseBillingInfo(respObj);
        ArrayList<InfoCard> shippingCards = infoCardBuilder.parseShippingInfo(respObj);

        // With all three sections empty there is nothing to draw, so only the status is shown and
        // no cards are added.
        if (additionalInfoCards.isEmpty() && billingCards.isEmpty() && shippingCards.isEmpty()) {
            setStatusVisible(true);
            return;
        }

        setStatusVisible(false);

        // One params object is shared by all three cards, so they get the same full width and the
        // same 4/4/4/6 pixel margins.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);

        params.setMargins(4,4,4,6);

        if (!additionalInfoCards.isEmpty()) {
            // Each card gets a title, an icon and its own string key, distinct from the keys of
            // the other two cards.
            View additionalInfoCardsView = addCard(additionalInfoCards, getResources().getString(R.string.order_info_other), R.drawable.ic_info, true,"expanded_card_view_customer_additional_info");
            container.addView(additionalInfoCardsView, params);
        }

        if (!billingCards.isEmpty()) {
            View billingCardsView = addCard(billingCards, getResources().getString(R.string.str_billing_address), R.drawable.ic_billing, true, "expanded_card_view_customer_billing_address");
            container.addView(billingCardsView, params);

        }

        if (!shippingCards.isEmpty()) {
            View shippingCardsView = addCard(shippingCards, getResources().getString(R.string.str_shipping_address), R.drawable.ic_shipping, true,"expanded_card_view_customer_shipping_address");
            container.addView(shippingCardsView, params);
        }

    }

    /**
     * Checks for null because this may be called before onCreateView has set up the container.
     */
    public void clearInfo() {
        if (container != null) {
            container.removeAllViews();
        }
    }
}
