/*
 * Builds the order Details tab from the full details response. OrderDetailsParser splits the
 * response into six card groups: customer, totals, billing, shipping, customer note and custom
 * fields. Each non-empty group becomes one card, added in that fixed order inside cardContainer.
 * The container is emptied on every bind, so rebinding replaces the cards instead of adding to
 * them. The fragment registers itself as the parent's infoPage when created, and bindData needs
 * onCreateView to have run first because it uses cardContainer.
 */
package com.tordabex.orders.detail.tabs;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Magento.MobileAssistant.R;
import com.tordabex.InfoCard;
import com.tordabex.infocard.BindableFragment;
import com.tordabex.orders.OrderDetailsParser;
import com.tordabex.orders.detail.OrderDetailsFragment;
import com.tordabex.util.ResponseParser;

import timber.log.Timber;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Order Details tab
 */

public class OrderInfoFragment extends BindableFragment {

    private LinearLayout cardContainer;

    @Override
    protected void bindData(Object item) {

        JSONObject orderInfo = (JSONObject) item;

        cardContainer.removeAllViews();

        OrderDetailsParser parser = new OrderDetailsParser(context);
        ArrayList<InfoCard> customerCard = parser.parseCustomer(orderInfo);
        ArrayList<InfoCard> totals = parser.parseTotals(orderInfo);
        ArrayList<InfoCard> billing = parser.parseBilling(orderInfo);
        ArrayList<InfoCard> shipping = parser.parseShipping(orderInfo);
        ArrayList<InfoCard> customerNote = parser.parseCustomerNote(orderInfo);
        ArrayList<InfoCard> customFields = parser.parseCustomFields(orderInfo);

        // Only the first four groups decide emptiness, so a response with just a customer note or
        // custom fields shows the empty view and no cards.
        if (customerCard.isEmpty() && totals.isEmpty() && billing.isEmpty() && shipping.isEmpty()) {
            setStatusVisible(true);
            return;
        }

        setStatusVisible(false);

        LinearLayout.LayoutParams layoutParams =
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // setMargins takes pixels, so these gaps do not scale with screen density.
        layoutParams.setMargins(4, 4, 4, 6);

        Resources resources = getResources();

        if (!customerCard.isEmpty()) {
            String customerTitle = resources.getString(R.string.str_customer);

            // Example: id_customer "42" makes the title the customer label followed by " #42"; a
            // value of 0, or one parseInt does not read as positive, leaves the plain label.
            try {
                JSONObject order_info = orderInfo.getJSONObject("order_info");

                if (order_info.has("id_customer")) {
                    int customerId = ResponseParser.parseInt(order_info.getString("id_customer"));
                    if (customerId > 0) {
                        customerTitle += " #" + customerId;
                    }
                }
            } catch (JSONException e) {
                Timber.e(e);
            }

            // Every card is passed true and its own key string, which is distinct for each of the
            // six cards.
            View customerView = addCard(customerCard, customerTitle,
                    R.drawable.ic_menu_customers, true, "expanded_card_view_order_customer_info");
            cardContainer.addView(customerView, layoutParams);
        }

        if (!totals.isEmpty()) {
            View totalsView = addCard(totals, resources.getString(R.string.str_discounts_shipping_coupons),
                    R.drawable.ic_discount, true, "expanded_card_view_order_discounts");
            cardContainer.addView(totalsView, layoutParams);
        }

        if (!billing.isEmpty()) {
            View billingView = addCard(billing, resources.getString(R.string.str_billing_address),
                    R.drawable.ic_billing, true, "expanded_card_view_order_billing_address");
            cardContainer.addView(billingView, layoutParams);
        }

        if (!shipping.isEmpty()) {
            View shippingView = addCard(shipping, resources.getString(R.string.str_shipping_address),
                    R.drawable.ic_shipping, true, "expanded_card_view_order_shipping_address");
            cardContainer.addView(shippingView, layoutParams);
        }

        if (!customerNote.isEmpty()) {
            View customerNoteView = addCard(customerNote, resources.getString(R.string.order_details_customer_note_group_title),
                    R.drawable.ic_order_customer_note, true, "expanded_card_view_order_customer_note");
            cardContainer.addView(customerNoteView, layoutParams);
        }

        if (!customFields.isEmpty()) {
            View customFieldsView = addCard(customFields, resources.getString(R.string.str_additional_details),
                    R.drawable.ic_order_additional_details, true, "expanded_card_view_order_custom_fields");
            cardContainer.addView(customFieldsView, layoutParams);
        }
    }

    /**
     *  Clears the info cards
     */
    public void clearCards(){
        // Callable before onCreateView, where it does nothing until the container exists.
        if (cardContainer == null) {
            //we'll not clear cards if it wasn't instantiated
        }else {
            cardContainer.removeAllViews();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Registers this tab with the parent details fragment so it can be reached directly; under
        // any other parent nothing is registered.
        if (getParentFragment() instanceof OrderDetailsFragment) {
            ((OrderDetailsFragment)getParentFragment()).infoPage = this;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The root view goes into a local variable here, not into the inherited rootView field.
        View rootView = inflater.inflate(R.layout.info_tab_fragment, container, false);
        cardContainer = (LinearLayout) rootView.findViewById(R.id.main_layout);

        emptyView = (TextView) rootView.findViewById(R.id.empty_view);

        return rootView;
    }
}
