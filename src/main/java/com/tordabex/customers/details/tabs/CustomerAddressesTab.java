/*
 * Fragment tab that turns a customer response object into one card per address. onCreate registers
 * the tab with a parent CustomerDetailsFragment. onCreateView inflates the shared info layout and
 * keeps its card container and empty view. bindData, reached through BindableFragment, clears the
 * container and rebuilds it from the "addresses" array, or shows the empty status when that array
 * is missing, unreadable or empty. clearAddressList empties the container and leaves the status
 * view alone.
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class CustomerAddressesTab extends BindableFragment {

    View contentView;
    LinearLayout container;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Stores itself in the parent's addressesTab field so the parent can reach this tab; under
        // any other parent nothing is registered.
        if (getParentFragment() instanceof CustomerDetailsFragment) {
            ((CustomerDetailsFragment) getParentFragment()).addressesTab = this;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.info_tab_fragment, container, false);
        this.container = (LinearLayout) contentView.findViewById(R.id.main_layout);
        // emptyView is an inherited field, so it has to be looked up here before bindData toggles
        // the status.
        this.emptyView = (TextView) contentView.findViewById(R.id.empty_view);
        return contentView;
    }

    @Override
    protected void bindData(Object data) {
        JSONObject respObj = (JSONObject) data;
        // Old cards are removed first, so binding twice replaces the list instead of stacking a
        // second copy under it.
        container.removeAllViews();
        InfoCardBuilder infoCardBuilder = new InfoCardBuilder(context);

        JSONArray addresses = null;
        if (respObj.has("addresses")) {
            try {
                addresses = respObj.getJSONArray("addresses");
            } catch (JSONException e) {
                // A parse failure is only logged; addresses stays null and the empty status is
                // shown below.
                Timber.e(e);
            }
        }

        if (addresses != null && addresses.length() > 0) {
            setStatusVisible(false);

            for (int i = 0; i < addresses.length(); i++) {

                JSONObject address = null;
                try {
                    // A broken entry is logged and skipped, and the remaining addresses are still
                    // shown.
                    address = addresses.getJSONObject(i);
                } catch (JSONException e) {
                    Timber.e(e);
                }
                if (address != null) {
                    ArrayList<InfoCard> itemCards = infoCardBuilder.parseAddress(address);

                    // An address that yields no cards adds nothing to the container.
                    if (itemCards.size() > 0) {
                        View itemView = addCard(itemCards, null);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        // Margins are left, top, right and bottom in pixels, giving a little extra
                        // space below each card.
                        params.setMargins(4, 4, 4, 6);
                        container.addView(itemView, params);
                    }
                }


            }//end adresses FOR loop

        } else {
            setStatusVisible(true);
        }


    }

    public void clearAddressList() {
        if (container != null) {
            container.removeAllViews();
        }
    }

}
