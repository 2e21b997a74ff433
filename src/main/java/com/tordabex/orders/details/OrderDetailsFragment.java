/*
 * Shows one order's products for pickup, with barcode search over them and a done action that
 * opens the order status dialog. onActivityCreated creates an OrderDetailsPresenter for the bound
 * order, whose load task calls back through the OrderDetailsView methods here to fill the products
 * tab, set its count and enable the barcode controls. Typed codes arrive through the editor action
 * and the search button, scanned codes through onActivityResult, and both end in searchByBarcode.
 * A returned products list replaces the tab's items and, when ProductsAdapter.hasNoQtyTaken
 * reports so, makes the next onResume run the completion steps in onAllPickedUp.
 */
package com.tordabex.orders.details;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.Magento.MobileAssistant.R;
import com.tordabex.MainApp;
import com.tordabex.abandoned_carts.details.CartTabsAdapter;
import com.tordabex.base.detail.DetailFragment;
import com.tordabex.orderstatus.OrderStatusDialog;
import com.tordabex.orders.OrderModel;
import com.tordabex.orders.detail.tabs.OrderProductsFragment;
import com.tordabex.pickup.ProductsAdapter;
import com.tordabex.products.ProductModel;
import com.tordabex.util.BarcodeSearchHelper;
import com.tordabex.util.KeyboardUtils;
import com.tordabex.util.MediaHelper;

import java.util.ArrayList;

import org.json.JSONArray;

public class OrderDetailsFragment extends DetailFragment implements ProductsAdapter.OnPickupCompleteListener,
	OrderDetailsView {

	private TabLayout tabLayout;
	private EditText barcodeInput;
	View typedBarcodeButton;
	ImageButton scanButton;
	private Button doneButton;
	private TextView orderIdView, titleNameView, dateView, totalView, customerNameView;
	private CartTabsAdapter pagerAdapter;
	private ViewPager viewPager;

	/**
	 * The products tab; its adapter holds the list that barcode search and returned results work
	 * on.
	 */
	public OrderProductsFragment productsModel = new OrderProductsFragment();
	/**
	 * Set by bindData or restored from the saved state; while it is null, onActivityCreated stops
	 * before wiring the buttons.
	 */
	OrderModel order;
	private boolean needsRefresh = false;
	/**
	 * One listener serves the done, scan and typed-search buttons, telling them apart by view id.
	 */
	private View.OnClickListener clickListener = new ButtonClickListener(this);

	/**
	 * Searches the products adapter's current items for the typed text, then hides the keyboard;
	 * scanned codes are first written into the field so they take this same path.
	 */
	final void searchByBarcode() {
		BarcodeSearchHelper.search(
			(RecyclerView) rootView.findViewById(R.id.recycler_view),
			productsModel.getAdapter().getProducts(),
			barcodeInput.getText().toString(),
			1, this);
		KeyboardUtils.hideKeyboard(activity, barcodeInput.getWindowToken());
	}

	/**
	 * Needs barcodeInput, so it runs after the views are looked up in onCreateView.
	 */
	private void bindBarcodeListeners() {
		barcodeInput.addTextChangedListener(new ProductEditPresenter(this));
		barcodeInput.setOnEditorActionListener(new EditorActionListener(this));
	}

	private void setupTabs() {
		pagerAdapter = new CartTabsAdapter(getChildFragmentManager(), getActivity(), tabLayout);
		pagerAdapter.addTab(productsModel, R.string.title_products, null);
		viewPager.setAdapter(pagerAdapter);
		tabLayout.setTabMode(TabLayout.MODE_FIXED);
		tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
		tabLayout.setupWithViewPager(viewPager);
		final int tabCount = tabLayout.getTabCount();
		// With the single products tab this gives 0, which ViewPager raises to its minimum of 1.
		viewPager.setOffscreenPageLimit(tabCount - 1);
		TabLayout.Tab tab = tabLayout.getTabAt(0);
		if (tab != null) {
			// Only tab 0 gets a custom view, and setTabCount relies on that view to show the
			// count.
			tab.setCustomView(pagerAdapter.createTabView(0));
		}
	}

	@Override
	public void showOrderId(String orderId) {
		orderIdView.setText(orderId);
	}

	/**
	 * Completion steps once every product is picked: the status dialog opens, the done button
	 * appears, and the barcode field and scan button end up cleared and disabled.
	 */
	@Override
	public void onAllPickedUp() {
		OrderStatusDialog.newInstance(order).show(
			((FragmentActivity) activity).getSupportFragmentManager(),
			"fragment_products_list_pickup_finish");

		doneButton.setVisibility(View.VISIBLE);

		// In two-pane mode the input controls stay visible, only disabled.
		if (!MainApp.getInstance().isTwoPane()) {
			barcodeInput.setVisibility(View.GONE);
			typedBarcodeButton.setVisibility(View.GONE);
			scanButton.setVisibility(View.GONE);
		}

		barcodeInput.setText("");
		barcodeInput.setEnabled(false);

		MediaHelper.setButtonEnabled(activity, false, scanButton,
			R.drawable.ic_action_order_products_list_pickup_scan);
	}

	@Override
	public void enableInput() {
		barcodeInput.setEnabled(true);
	}

	@Override
	public void clearInput() {
		barcodeInput.setText("");
	}

	@Override
	public void enableScanButton() {
		MediaHelper.setButtonEnabled(activity, true, scanButton,
			R.drawable.ic_action_order_products_list_pickup_scan);
	}

	@Override
	public void disableScanButton() {
		MediaHelper.setButtonEnabled(activity, false, scanButton,
			R.drawable.ic_action_order_products_list_pickup_scan);
	}

	public OrderProductsFragment getProductsModel() {
		return productsModel;
	}

	@Override
	public void refreshProducts() {
		productsModel.resetAdapter();
	}

	@Override
	public void disableInput() {
		barcodeInput.setEnabled(false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		rootView.findViewById(R.id.container_edit_status).setVisibility(View.GONE);
		rootView.findViewById(R.id.container_create).setVisibility(View.GONE);
		rootView.findViewById(R.id.container_product_pickup).setVisibility(View.VISIBLE);

		// The presenter exists and has the order before the base call; for a first order, setOrder
		// also starts the load at once.
		presenter = new OrderDetailsPresenter(this);
		((OrderDetailsPresenter) presenter).setOrder(order);

		super.onActivityCreated(savedInstanceState);

		if (order == null) {
			return;
		}

		onHiddenChanged(false);

		doneButton.setOnClickListener(clickListener);
		scanButton.setOnClickListener(clickListener);
		typedBarcodeButton.setOnClickListener(clickListener);
		toolbar.setNavigationOnClickListener(new BackClickListener(this));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only successful results with request code 1000 are handled; all others are ignored.
		if (Activity.RESULT_OK != resultCode) {
			return;
		}
		switch (requestCode) {

			case 1000:
				handleProductsResult(data);
				break;
		}
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (savedInstanceState != null) {
			// Reads the order under the same "item" key that onSaveInstanceState writes.
			order = savedInstanceState.getParcelable("item");
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// The toolbar's own menu replaces the passed one and is cleared first, so repeated calls
		// do not stack duplicate items.
		menu = toolbar.getMenu();
		menu.clear();
		inflater.inflate(R.menu.details_menu, menu);
		toolbar.setOnMenuItemClickListener(new MenuClickListener(this));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout goes into rootView before the base call, and every lookup below reads from
		// it.
		rootView = inflater.inflate(R.layout.fragment_order_details, container, false);
		super.onCreateView(inflater, container, savedInstanceState);
		tabLayout = (TabLayout) rootView.findViewById(R.id.tab_layout);
		barcodeInput = (EditText) rootView.findViewById(R.id.barcode_text);
		typedBarcodeButton = rootView.findViewById(R.id.search_by_typed_barcode);
		scanButton = (ImageButton) rootView.findViewById(R.id.search_by_scanned_barcode);
		doneButton = (Button) rootView.findViewById(R.id.btn_done);
		orderIdView = (TextView) rootView.findViewById(R.id.title_id);
		titleNameView = (TextView) rootView.findViewById(R.id.title_name);
		dateView = (TextView) rootView.findViewById(R.id.date_value);
		totalView = (TextView) rootView.findViewById(R.id.total_value);
		customerNameView = (TextView) rootView.findViewById(R.id.customer_name);
		viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);

		// Both steps need the views found above.
		setupTabs();
		bindBarcodeListeners();

		return rootView;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every options item is treated as back navigation and consumed.
		getActivity().onBackPressed();
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();

		// needsRefresh is set by handleProductsResult; the completion steps run once on the next
		// resume.
		if (needsRefresh) {
			needsRefresh = false;
			onAllPickedUp();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putParcelable("item", order);
	}

	@Override
	public void showCustomerName(String customerName) {
		this.customerNameView.setText(customerName);
	}

	@Override
	public void bindData(Object data) {
		order = ((OrderModel) data);
		// Before onActivityCreated there is no presenter, and the order kept here is handed to it
		// there; later binds go straight to setOrder, which reloads only on a new order id.
		if (this.presenter != null) {
			((OrderDetailsPresenter) this.presenter).setOrder(order);
		}
	}

	@Override
	public void setProductsCount(int count) {
		// Counts that arrive before onCreateView has made the pager adapter are dropped; the count
		// goes to tab 0, the products tab.
		if (pagerAdapter != null) {
			pagerAdapter.setTabCount(0, count);
		}
	}

	@Override
	public void setProducts(JSONArray items) {
		productsModel.setData(items);
	}

	/**
	 * A scanned barcode takes precedence; a products list is read only when there is no barcode.
	 */
	private void handleProductsResult(Intent data) {
		Bundle extras = data.getExtras();
		if (extras == null) {
			return;
		}
		// The scanner returns the scanned code under "barcode"; it is searched like a typed one.
		if (extras.getString("barcode") != null) {
			barcodeInput.setText(extras.getString("barcode"));
			searchByBarcode();
			return;
		}

		ArrayList<ProductModel> items = extras.getParcelableArrayList("products_list");
		if (items != null) {
			productsModel.getAdapter().replaceItems(items);

			// The flag defers onAllPickedUp to onResume, which follows the activity result.
			if (ProductsAdapter.hasNoQtyTaken(items)) {
				needsRefresh = true;
			}
		}
	}
}
