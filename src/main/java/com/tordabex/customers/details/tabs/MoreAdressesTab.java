/*
 * Fragment tab with two collapsible cards, billing and shipping, each holding a RecyclerView of
 * addresses. onCreateView reads the expanded state of each list from preferences keyed by the
 * current connection id, shows or hides the lists to match, attaches BillingToggleListener and
 * ShippingToggleListener to the cards, and builds one AddressAdapter per list. The listeners flip
 * the shared expanded flags and call the static collapseView and expandView helpers, which run
 * CollapseAnimation and ExpandAnimation with a duration scaled to the list height. onDestroyView
 * writes both flags back so the state lasts across views.
 */
package com.tordabex.customers.details.tabs;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Magento.MobileAssistant.R;
import com.tordabex.MainApp;
import com.tordabex.customer.details.CustomerDetailsFragment;

import java.util.ArrayList;
import java.util.List;

public class MoreAdressesTab extends Fragment {

    private View shippingCard;
    private View billingCard;
    RecyclerView billingList;
    RecyclerView shippingList;
    ImageView billingCollapse;
    ImageView shippingCollapse;
    /**
     * Backing lists handed to the adapters; clearAddresses empties them and rebuilds the adapters
     * around them.
     */
    private List<Address> billingAddresses = new ArrayList<>();
    private List<Address> shippingAddresses = new ArrayList<>();
    private AddressAdapter billingAdapter;
    private AddressAdapter shippingAdapter;
    /**
     * Expanded flags shared with the toggle listeners; onCreateView reads them from preferences
     * and onDestroyView writes them back.
     */
    boolean shippingExpanded;
    boolean billingExpanded;
    private SharedPreferences preferences;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Stores itself in the parent's moreAddressesTab field; under any other parent nothing is
        // registered.
        if (getParentFragment() instanceof CustomerDetailsFragment) {
            ((CustomerDetailsFragment) getParentFragment()).moreAddressesTab = this;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_more_adresses_tab, container, false);

        //find view elements
        billingCard = view.findViewById(R.id.billing_address);
        shippingCard = view.findViewById(R.id.shipping_address);

        billingList = (RecyclerView) view.findViewById(R.id.billing_list);
        shippingList = (RecyclerView) view.findViewById(R.id.shipping_list);

        billingCollapse = (ImageView) view.findViewById(R.id.billing_collapse);
        shippingCollapse = (ImageView) view.findViewById(R.id.shipping_collapse);

        //collapse logic
        preferences = getActivity().getSharedPreferences("Collapse_" + MainApp.getInstance().getCurrentConnection().connectionId, Context.MODE_PRIVATE);
        // A missing preference counts as expanded, so both lists start open the first time.
        shippingExpanded = preferences.getBoolean("shipping", true);
        billingExpanded = preferences.getBoolean("billing", true);

        // The initial state is set without animation, and the icon shows the action a click will
        // perform.
        if (billingExpanded) {
            billingList.setVisibility(View.VISIBLE);
            billingCollapse.setImageResource(R.drawable.ic_collapse_grey600);
        } else {
            billingList.setVisibility(View.GONE);
            billingCollapse.setImageResource(R.drawable.ic_expand_grey600);
        }

        if (shippingExpanded) {
            shippingList.setVisibility(View.VISIBLE);
            shippingCollapse.setImageResource(R.drawable.ic_collapse_grey600);
        } else {
            shippingList.setVisibility(View.GONE);
            shippingCollapse.setImageResource(R.drawable.ic_expand_grey600);
        }

        // Clicking anywhere on a card toggles its list.
        billingCard.setOnClickListener(new BillingToggleListener(this));

        shippingCard.setOnClickListener(new ShippingToggleListener(this));

        // Each RecyclerView gets its own LinearLayoutManager, because a layout manager can serve
        // only one RecyclerView.
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        this.billingList.setLayoutManager(llm);
        this.billingAdapter = new AddressAdapter(billingAddresses);
        this.billingList.setAdapter(this.billingAdapter);

        LinearLayoutManager llm2 = new LinearLayoutManager(getActivity());
        this.shippingList.setLayoutManager(llm2);
        this.shippingAdapter = new AddressAdapter(shippingAddresses);
        this.shippingList.setAdapter(this.shippingAdapter);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Both flags are written to the preferences file of the current connection, so the next
        // onCreateView restores the same open or closed lists.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("shipping", shippingExpanded);
        editor.apply();

        editor.putBoolean("billing", billingExpanded);
        editor.apply();
    }


    /**
     * Shrinks a view to nothing and hides it, with the duration in milliseconds set to its height
     * in density-independent pixels.
     */
    public static void collapseView(final View v) {
        int initialHeight = v.getMeasuredHeight();

        Animation a = new CollapseAnimation(v, initialHeight);
        float coeff = v.getContext().getResources().getDisplayMetrics().density;
        // For example, a 300 pixel list on a density of 2.0 gives 150, so the collapse takes 150
        // ms.
        int targetHeight = (int) (initialHeight / coeff);

        a.setDuration(targetHeight);
        v.startAnimation(a);
    }

    /**
     * Measures the view, starts it at a height of 1 and grows it back to the measured height,
     * taking as many milliseconds as that height has density-independent pixels.
     */
    public static void expandView(View v) {
        v.measure(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        final int targetHeight = v.getMeasuredHeight();

        // start from a minimal height before growing to the measured one
        v.getLayoutParams().height = 1;

        // The view has to be visible before the animation starts, otherwise the growing height
        // would not be seen.
        v.setVisibility(View.VISIBLE);
        Animation a = new ExpandAnimation(v, targetHeight);

        float coeff = v.getContext().getResources().getDisplayMetrics().density;
        // For example, a measured height of 450 pixels at density 3.0 gives a 150 ms expansion.
        int speed = (int) (targetHeight / coeff);
        a.setDuration(speed);

        v.startAnimation(a);
    }

    /**
     * Address fields that AddressAdapter reads and writes straight into the row's text views.
     */
    private class Address {
        private String last_name;
        private String first_name;
        private String phone;
        private String phone_mobile;
        private String address1;
        private String address2;
        private String postcode;
        private String city;
        private String state;
        private String country;
    }

    /**
     * Adapter that binds each Address in its list to one item_adress row; it reads the list it was
     * given instead of a copy.
     */
    class AddressAdapter extends RecyclerView.Adapter<MoreAdressesTab.AddressAdapter.AddressViewHolder> {
        private List<Address> addresses;

        AddressAdapter(List<Address> addresses) {
            this.addresses = addresses;
        }

        @Override
        public void onBindViewHolder(MoreAdressesTab.AddressAdapter.AddressViewHolder holder, int position) {
            // Each field goes to its own text view, so a null field leaves that view blank.
            Address address = addresses.get(position);
            holder.firstNameView.setText(address.first_name);
            holder.lastNameView.setText(address.last_name);
            holder.address1View.setText(address.address1);
            holder.address2View.setText(address.address2);
            holder.postcodeView.setText(address.postcode);
            holder.cityView.setText(address.city);
            holder.countryView.setText(address.country);
            holder.stateView.setText(address.state);
            holder.phoneView.setText(address.phone);
            holder.mobileView.setText(address.phone_mobile);
        }

        @Override
        public int getItemCount() {
            return addresses.size();
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
        }

        @Override
        public MoreAdressesTab.AddressAdapter.AddressViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // The row is inflated without attaching it to the parent, because the RecyclerView
            // attaches rows itself.
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_adress, viewGroup, false);
            MoreAdressesTab.AddressAdapter.AddressViewHolder addressViewHolder = new MoreAdressesTab.AddressAdapter.AddressViewHolder(v);
            return addressViewHolder;
        }

        /**
         * Gives row listeners access to the enclosing fragment, for example PhoneClickListener
         * needs its activity.
         */
        MoreAdressesTab getTab() {
            return MoreAdressesTab.this;
        }

        class AddressViewHolder extends RecyclerView.ViewHolder {
            TextView firstNameView, lastNameView, address1View, address2View, postcodeView, cityView, countryView, stateView, phoneView, mobileView;

            AddressViewHolder(View itemView) {
                super(itemView);

                this.firstNameView = (TextView) itemView.findViewById(R.id.first_name);
                this.lastNameView = (TextView) itemView.findViewById(R.id.last_name);
                this.address1View = (TextView) itemView.findViewById(R.id.address1);
                this.address2View = (TextView) itemView.findViewById(R.id.address2);
                this.postcodeView = (TextView) itemView.findViewById(R.id.postcode);
                this.cityView = (TextView) itemView.findViewById(R.id.city);
                this.countryView = (TextView) itemView.findViewById(R.id.country);
                this.stateView = (TextView) itemView.findViewById(R.id.state);
                this.phoneView = (TextView) itemView.findViewById(R.id.phone);
                // The landline number is underlined and tappable to start a call; the mobile
                // number is only shown.
                this.phoneView.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
                this.phoneView.setOnClickListener(new PhoneClickListener(this, AddressAdapter.this));
                this.mobileView = (TextView) itemView.findViewById(R.id.phone_mobile);
            }
        }
    }

    /**
     * Empties both address lists; if the views exist, the adapters are rebuilt around the emptied
     * lists and both cards are hidden.
     */
    public void clearAddresses() {
        shippingAddresses.clear();
        billingAddresses.clear();
        if (shippingList != null && shippingList != null) {
            billingAdapter = new AddressAdapter(billingAddresses);
            billingList.setAdapter(billingAdapter);
            shippingAdapter = new AddressAdapter(shippingAddresses);
            shippingList.setAdapter(shippingAdapter);
            billingCard.setVisibility(View.GONE);
            shippingCard.setVisibility(View.GONE);
        }
    }

    /**
     * Opens both lists with the expand animation, but only once the views have been created.
     */
    public void expandLists() {
        if (shippingList != null && billingList != null) {
            expandView(billingList);
            expandView(shippingList);
        }
    }


}
