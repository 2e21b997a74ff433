/*
 * Shows one customer's details: a header with name, id, date, order total and a tappable email,
 * plus a ViewPager with orders and main info tabs. It is the view side of a presenter pair.
 * onViewCreated creates a CustomerPresenter and hands it the current customer, which starts
 * loading, and the presenter pushes results back through the CustomerDetailsView methods. The
 * customer survives recreation through the saved-state bundle under "item", and bindData lets the
 * host swap in another customer later.
 */
package com.tordabex.customer.details;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.Magento.MobileAssistant.R;
import com.tordabex.abandoned_carts.details.CartTabsAdapter;
import com.tordabex.base.OrderCallback;
import com.tordabex.base.detail.DetailFragment;
import com.tordabex.customers.details.tabs.CustomerAddressesTab;
import com.tordabex.customers.details.tabs.CustomerInfoTab;
import com.tordabex.customers.details.tabs.CustomerOrdersTab;
import com.tordabex.customers.details.tabs.MoreAdressesTab;
import com.tordabex.customers.list.CustomerModel;
import com.tordabex.orders.OrderModel;
import com.tordabex.util.ResponseParser;

import org.json.JSONObject;

@SuppressWarnings("ALL")
public class CustomerDetailsFragment extends DetailFragment implements CustomerDetailsView, OrderCallback {

	public CustomerOrdersTab ordersTab = new CustomerOrdersTab();
	public CustomerInfoTab mainInfoTab = new CustomerInfoTab();
	public CustomerAddressesTab addressesTab = new CustomerAddressesTab();
	public MoreAdressesTab moreAddressesTab = new MoreAdressesTab();

	private View emailContainer;
	private TabLayout tabLayout;
	private TextView dateText;
	private TextView totalText;
	private TextView titleIdText;

	private TextView emailText;
	
	private CartTabsAdapter tabsAdapter;
	
	private ViewPager viewPager;
	
	private CustomerModel customer;
	
	/**
	 * Must run after tabLayout and viewPager are bound in onCreateView. Registers two tabs, orders
	 * then main info, links the TabLayout to the pager, then replaces each tab's default view with
	 * one built by the adapter.
	 */
	private void setupTabs() {
		tabsAdapter = new CartTabsAdapter(getChildFragmentManager(), getActivity(),
				tabLayout);
		tabsAdapter.addTab(ordersTab, R.string.title_orders, null);
		tabsAdapter.addTab(mainInfoTab, R.string.str_main_info, null);
		
		viewPager.setAdapter(tabsAdapter);
		
		// Set Tab Layout Mode
		tabLayout.setTabMode(TabLayout.MODE_FIXED);
		
		tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
		
		// Setup with ViewPager
		tabLayout.setupWithViewPager(viewPager);

		int tabsCount = tabLayout.getTabCount();
		// A limit of tabsCount - 1 keeps every other page alive, so with two tabs the limit is 1
		// and neither tab is torn down when switching.
		viewPager.setOffscreenPageLimit(tabsCount - 1);

        /* Iterate over all tabs and set the custom view */
		for (int i = 0; i < tabsCount; i++) {
			TabLayout.Tab tab = tabLayout.getTabAt(i);
			if (tab != null)
				tab.setCustomView(tabsAdapter.createTabView(i));
		}
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the customer saved in onSaveInstanceState so onViewCreated can pass it to the
		// new presenter.
		if (savedInstanceState != null) {
			customer = savedInstanceState.getParcelable("item");
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu1, MenuInflater inflater) {
		// The menu parameter is ignored; items go into the toolbar's own menu, which is cleared
		// first so repeated calls don't duplicate them. Any click there reloads the data.
		Menu menu = toolbar.getMenu();
		menu.clear();
		inflater.inflate(R.menu.details_menu, menu);
		// Set an OnMenuItemClickListener to handle menu item clicks
		toolbar.setOnMenuItemClickListener(new DetailsToolbarListener(this));
	}

	@Override
	public View onCreateView(
			LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.fragment_customer_details, container, false);
		
		emailContainer = rootView.findViewById(R.id.container_email);
		dateText = (TextView)rootView.findViewById(R.id.date_value);
		totalText = (TextView)rootView.findViewById(R.id.total_value);
		titleIdText = (TextView)rootView.findViewById(R.id.title_id);
		
		tabLayout = (TabLayout)rootView.findViewById(R.id.tab_layout);
		viewPager = (ViewPager)rootView.findViewById(R.id.viewpager);
		emailText = (TextView)rootView.findViewById(R.id.value_email);
		emailText.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
		
		setupTabs();
		
		super.onCreateView(inflater, container, savedInstanceState);
	
		return rootView;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// When the fragment becomes visible again, the extra-addresses tab re-expands its lists.
		if (!hidden) {
			moreAddressesTab.expandLists();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("item", customer);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		
		// A fresh presenter has no previous customer to compare against, so setCustomer starts a
		// load here.
		presenter = new CustomerPresenter(this);
		((CustomerPresenter) presenter).setCustomer(customer);
		emailContainer.setOnClickListener(emailClickListener);

		super.onViewCreated(view, savedInstanceState);
	}

	/**
	 * Field initializers run at construction, so this listener exists before onViewCreated
	 * attaches it.
	 */
	private View.OnClickListener emailClickListener = new DetailsEmailListener(this);
	
	@Override
	public void refreshOrders() {
		ordersTab.resetOrders();
	}

	@Override
	public void setName(String name) {
		customerName.setText(name);
	}

	@Override
	public void refreshMainInfo() {
		mainInfoTab.clearInfo();
	}

	@Override
	public void bindData(Object item) {
		// Before onViewCreated the presenter is still null, so the customer is only stored and
		// handed over there; afterwards setCustomer reloads if the id changed.
		customer = (CustomerModel)item;
		
		if (presenter != null)
			((CustomerPresenter)presenter).setCustomer(customer);
		
		ordersTab.setCustomer(this.customer);
	}

	@Override
	public void showMainInfo(JSONObject info) {
		mainInfoTab.setData(info);
	}

	@Override
	public void showOrders(JSONObject j) {
		ordersTab.setData(j);
	}

	@Override
	public void onOrderLoaded(OrderModel order) {
		if (ordersTab != null) {
			ordersTab.addOrder(order);
		}
	}

	@Override
	public void setDateText(String date) {
		dateText.setText(date);
	}

	@Override
	public void setTotal(String total) {
		totalText.setText(ResponseParser.parseHtml(total));
	}

	@Override
	public void refreshAddresses() {
		addressesTab.clearAddressList();
	}

	@Override
	public void refreshMoreAddresses() {
		moreAddressesTab.clearAddresses();
	}

	@Override
	public void showEmailContainer() {
		emailContainer.setVisibility(View.VISIBLE);
	}

	@Override
	public void hideEmailContainer() {
		emailContainer.setVisibility(View.GONE);
	}

	@Override
	public void setEmailText(String mail) {
		emailText.setText(mail);
	}

	@Override
	public void setTitleId(String s) {
		titleIdText.setText(s);
	}

	@Override
	public void sendEmail(String email) {
		// An ACTION_SEND intent of type message/rfc822 is the usual way to reach email apps;
		// EXTRA_EMAIL takes an array of recipients, here a single address.
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("message/rfc822");
		intent.putExtra(Intent.EXTRA_EMAIL, new String[] { email });
		ResponseParser.startIntent(getActivity(), getResources(), intent);
	}
}
