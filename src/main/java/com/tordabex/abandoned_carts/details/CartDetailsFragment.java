/*
 * Shows the details of one abandoned cart: header fields, contact rows and a single Products tab
 * hosted in a ViewPager. The cart arrives through bindData or from saved state and is handed to a
 * CartDetailsPresenter created in onViewCreated, which then calls back the view methods to fill
 * text, toggle rows and supply products. Tapping the phone or email row asks the presenter to act,
 * and the presenter answers through setPhoneLink or setEmailLink. Views are looked up in
 * onCreateView, so every view method requires onCreateView to have run first.
 */
package com.tordabex.abandoned_carts.details;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.Magento.MobileAssistant.R;
import com.tordabex.abandoned_carts.AbandonedCartModel;
import com.tordabex.abandoned_carts.details.items.CartItemsFragment;
import com.tordabex.activity.RequestPermissionPinCompatActivity;
import com.tordabex.base.detail.DetailFragment;
import com.tordabex.util.ResponseParser;
import com.tordabex.products.ProductModel;

import java.util.List;

public class CartDetailsFragment extends DetailFragment implements CartDetailsView {

    private TabLayout tabLayout;

    private AbandonedCartModel cart;

    private CartTabsAdapter pagerAdapter;
    private ViewPager viewPager;

    private TextView titleView;
    private TextView dateView;
    private TextView totalView;
    private TextView registeredView;
    private TextView customerView;
    private TextView emailView;
    private TextView phoneView;

    private View customerContainer;
    private View registeredContainer;
    private View phoneContainer;
    private View emailContainer;

    /**
     * Serves as the only page in the pager; clearFields resets its paging and showProducts feeds
     * it items and the cart.
     */
    public CartItemsFragment productsAdapter = new CartItemsFragment();

    private View.OnClickListener clickListener = new CartDetailsClickListener(this);

    private void setupTabs() {
        pagerAdapter = new CartTabsAdapter(getChildFragmentManager(), getActivity(), tabLayout);

        pagerAdapter.addTab(productsAdapter, R.string.title_products, null);

        viewPager.setAdapter(pagerAdapter);

        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        // setupWithViewPager rebuilds the tabs from the adapter, so the adapter has to be set
        // before this call and the custom tab views afterwards, or the custom views would be
        // replaced.
        tabLayout.setupWithViewPager(viewPager);

        int count = tabLayout.getTabCount();

        // With the single Products tab the count is 1, so 0 is passed, which ViewPager raises to
        // its minimum limit of 1.
        viewPager.setOffscreenPageLimit(count - 1);

        for (int i = 0; i < count; i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);

            if (tab != null) {
                tab.setCustomView(pagerAdapter.createTabView(i));
            }
        }
    }

    @Override
    public void setEmailLink(String emailLink) {
        // The message/rfc822 type makes the chooser offer mail clients, and the given address
        // becomes the sole recipient.
        final Intent intent = new Intent(Intent.ACTION_SEND);

        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{emailLink});

        ResponseParser.startIntent(getActivity(), getResources(), intent);
    }

    @Override
    public void hideAccountAction() {
        registeredContainer.setVisibility(View.GONE);
    }

    @Override
    public void showPhoneAction() {
        phoneContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void setPhone(String phone) {
        phoneView.setText(phone);
    }

    @Override
    public void setPhoneLink(String link) {
        // The host activity must be a RequestPermissionPinCompatActivity, or this cast throws.
        RequestPermissionPinCompatActivity activity = (RequestPermissionPinCompatActivity) getActivity();

        activity.callPhone(link);
    }

    @Override
    public void showContent() {
        // Shows all four contact rows together; the per-row hide and show methods can then narrow
        // the set.
        customerContainer.setVisibility(View.VISIBLE);
        phoneContainer.setVisibility(View.VISIBLE);
        emailContainer.setVisibility(View.VISIBLE);
        registeredContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void showEmailAction() {
        emailContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void clearFields() {
        // Only the products page's paging is reset; the header text views keep their previous
        // values until set again.
        productsAdapter.resetPaging();
    }

    @Override
    public void setDate(String date) {
        dateView.setText(date);
    }

    @Override
    public void setEmail(String email) {
        emailView.setText(email);
    }

    @Override
    public void showEmptyState() {
        customerContainer.setVisibility(View.GONE);
        phoneContainer.setVisibility(View.GONE);
        emailContainer.setVisibility(View.GONE);
        registeredContainer.setVisibility(View.GONE);
    }

    @Override
    public void setAccountName(String accountName) {
        registeredView.setText(accountName);
    }

    @Override
    public void setCartId(String cartId) {
        titleView.setText(cartId);
    }

    @Override
    public void setCustomer(String customer) {
        customerView.setText(customer);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restores the cart saved in onSaveInstanceState; the "item" key must match the one used
        // there.
        if (savedInstanceState != null) {
            cart = savedInstanceState.getParcelable("item");
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The toolbar menu is cleared first so repeated calls don't duplicate items, and the menu
        // is inflated into the toolbar rather than the menu passed in.
        toolbar.getMenu().clear();

        inflater.inflate(com.Magento.MobileAssistant.R.menu.details_menu, toolbar.getMenu());

        // Any toolbar item click reloads the cart through MenuClickListener.
        toolbar.setOnMenuItemClickListener(new MenuClickListener(this));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_abandoned_cart_details, container, false);

        super.onCreateView(inflater, container, savedInstanceState);

        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);

        tabLayout = (TabLayout) rootView.findViewById(R.id.tab_layout);

        titleView = (TextView) rootView.findViewById(R.id.title_id);
        dateView = (TextView) rootView.findViewById(R.id.date_value);
        totalView = (TextView) rootView.findViewById(R.id.total_value);
        registeredView = (TextView) rootView.findViewById(R.id.value_registered);
        customerView = (TextView) rootView.findViewById(R.id.value_customer);
        emailView = (TextView) rootView.findViewById(R.id.value_email);
        phoneView = (TextView) rootView.findViewById(R.id.value_phone);

        customerContainer = rootView.findViewById(R.id.container_customer);
        registeredContainer = rootView.findViewById(R.id.container_registered);
        phoneContainer = rootView.findViewById(R.id.container_phone);
        emailContainer = rootView.findViewById(R.id.container_email);

        // Underlines the email and phone values to mark them as tappable, since their rows get
        // click listeners in onViewCreated.
        emailView.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        phoneView.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);

        // Needs viewPager and tabLayout, so it runs only after both lookups above.
        setupTabs();

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putParcelable("item", cart);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The presenter is created here, after the views exist, and receives whatever cart was
        // restored or bound earlier.
        presenter = new CartDetailsPresenter(this);

        ((CartDetailsPresenter) presenter).setCart(cart);

        phoneContainer.setOnClickListener(clickListener);
        emailContainer.setOnClickListener(clickListener);

        // The base class is called last, once the presenter and listeners are ready.
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void hideEmailAction() {
        emailContainer.setVisibility(View.GONE);
    }

    @Override
    public void showAccountAction() {
        registeredContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void hidePhoneAction() {
        phoneContainer.setVisibility(View.GONE);
    }

    @Override
    public void bindData(Object item) {
        // The item must be an AbandonedCartModel, or this cast throws.
        cart = (AbandonedCartModel) item;

        // Before onViewCreated there is no presenter, so the cart is only stored and passed on
        // when the presenter is created; afterwards it is forwarded right away.
        if (presenter != null) {
            ((CartDetailsPresenter) presenter).setCart(cart);
        }
    }

    @Override
    public void setCartTotal(Spanned format) {
        totalView.setText(format);
    }

    @Override
    public void setCustomerName(Spanned format) {
        customerName.setText(format);
    }

    @Override
    public void showProducts(List<ProductModel> items, int total) {
        // The first tab shows the total count reported by the caller, which may be larger than the
        // number of items passed.
        pagerAdapter.setTabCount(0, total);

        productsAdapter.setData(items);
        productsAdapter.setCart(cart);
    }
}
