/*
 * Shows customers in a RecyclerView whose adapter is built from the presenter's getCustomers()
 * list, and implements the callbacks the presenter uses to update the count text, the loading row,
 * the selection and the status filter dialog. onCreateView finds the count view before the base
 * class runs. onViewCreated creates the presenter and adapter before calling super, then restores
 * filters and may open a customer passed in the arguments. The toolbar menu and the filter dialog
 * send user actions to the presenter.
 */
package com.tordabex.customers.list;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.Magento.MobileAssistant.R;
import com.tordabex.MainApp;
import com.tordabex.ModuleVersionChecker;
import com.tordabex.ParentActivity;
import com.tordabex.base2.FilterableListFragment;
import com.tordabex.query.QueryOptions;
import android.support.v7.widget.DividerItemDecoration;

public class CustomersListFragment  extends FilterableListFragment
        implements CustomersListView {

	/**
	 * Assigned in onCreateView; setCountText writes to it.
	 */
	private TextView customersCountView;
	/**
	 * Created on the first showStatusFilter call and kept for later calls.
	 */
	AlertDialog filterDialog;

	@Override
	public void setCountText(String text) {
		customersCountView.setText(text);
	}

	@Override
	public void notifyLoadingRowAdded() {
		// Positions come from the presenter's list size: the inserted row is the last one, so with
		// 21 entries the position is 20.
		customersAdapter.notifyItemInserted(((CustomerListPresenter)presenter)
				.getCustomers().size()-1);
	}

	@Override
	public void selectFirstItem() {
		// The adapter exists only after onViewCreated, and an empty list has nothing to select.
		if (customersAdapter != null && customersAdapter.getItemCount() > 0){
			customersAdapter.selectFirstCustomer();
		}
	}

	@Override
	public void notifyLoadingRowRemoved() {
		// Uses the list's size after removal, so the index given is one past the new last element,
		// which is where the removed last element was.
		customersAdapter.notifyItemRemoved(((CustomerListPresenter)presenter)
				.getCustomers().size());
	}

	/**
	 * Created in onViewCreated; of the methods here, only selectFirstItem checks it for null.
	 */
	private CustomerAdapter  customersAdapter;
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// The passed menu is replaced by the toolbar's own menu and cleared, so items are inflated
		// into the fragment's toolbar.
		menu = toolbar.getMenu();
        menu.clear();
		inflater.inflate(R.menu.top_menu, menu);
		// Kept in filterItem before super.onCreateOptionsMenu and updateFilterIcon run.
		filterItem = menu.findItem(R.id.action_filter);
		if (menu != null){
			if (filterItem != null){
				filterItem.setVisible(true);
			}
			// The ordered-products item is hidden and the sorting item is shown on this screen.
			MenuItem sortItem = menu.findItem(R.id.action_ordered_products);
			if (sortItem != null)
				sortItem.setVisible(false);
			
			sortItem = menu.findItem(R.id.action_sorting);
			if (sortItem != null)
				sortItem.setVisible(true);

            MenuItem item = menu.findItem(R.id.action_search);
            if (item != null) {
                item.setVisible(true);

                SearchView searchView = (SearchView) item.getActionView();
                if (searchView != null){
                    // The search field is looked up by the design library's search_src_text id to
                    // give it a customer hint and a 15sp text size.
                    AutoCompleteTextView editText = (AutoCompleteTextView) searchView.findViewById(android.support.design.R.id.search_src_text);
                    if (editText != null){
                        editText.setHint(getResources().getString(R.string.hnt_customer_search_value));
                        editText.setTextSize(15);
                    }
                }
            }
            // The barcode scan item is hidden on this screen.
            MenuItem scanItem = menu.findItem(R.id.action_scan_barcode);
            if (scanItem != null)
                scanItem.setVisible(false);

		}
		super.onCreateOptionsMenu(menu, inflater);
        // Runs after the items are set up, so the filter icon matches the current filters.
        updateFilterIcon();
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
			
		// rootView and the two text views are assigned before super.onCreateView is called, and
		// rootView is returned.
		rootView = inflater.inflate(R.layout.fragment_list_customers, container, false);
        connectionName = (TextView) rootView.findViewById(R.id.connection_name);
        customersCountView = (TextView) rootView.findViewById(R.id.customers_count);
        super.onCreateView(inflater, container, savedInstanceState);
        return rootView;
	}
	
    @Override
    public void onHiddenChanged (boolean hidden) { 
		super.onHiddenChanged(hidden);
    	// When shown again, the drawer item is re-checked, and the filter is reapplied only if
    	// reloadIfAccountChanged returns false.
    	if (!hidden) {
    		((ParentActivity)getActivity()).drawerMenu.setCheckedItem(R.id.item_customers);
    		if (!presenter.reloadIfAccountChanged()  ){
    			presenter.onFilterChanged();
    		}
            // In two-pane mode the first customer is selected again each time the list becomes
            // visible.
            if(MainApp.getInstance().isTwoPane()) {
                customersAdapter.selectFirstCustomer();
            }
    	}
    } 

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Refresh, filter and sort go to the presenter; other ids go to the base class.
		switch (item.getItemId()) {
	        case R.id.action_refresh:
	            presenter.loadData();
	            return true;
	        case R.id.action_filter:
                presenter.onFilterPressed();
	            return true;

            case R.id.action_sorting:
                presenter.onSortPressed();
                return  true;
	
			default:
	            return super.onOptionsItemSelected(item);
	    }
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		// The presenter and adapter are set up before super.onViewCreated, and filters are
		// restored after it.
		presenter = new CustomerListPresenter(this);
        recyclerView.setHasFixedSize(false);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        customersAdapter = new CustomerAdapter(getActivity(), ((CustomerListPresenter)presenter).getCustomers());
        recyclerView.setAdapter(customersAdapter);

		super.onViewCreated(view, savedInstanceState);

        presenter.restoreFilters();
		// The title is set only with one pane.
		if(!MainApp.getInstance().isTwoPane()){
			AppCompatActivity activity = (AppCompatActivity)getActivity();
			activity.getSupportActionBar().setTitle(getResources().getString(R.string.title_customers)); 
		}
		((ParentActivity)getActivity()).drawerMenu.setCheckedItem(R.id.item_customers);
        updateFilterIcon();
		// A push opens the list with the customer's id: that customer opens as a row tap opens it.
		if (savedInstanceState == null && getArguments() != null && getArguments().getInt("id") > 0) {
			// Done only on first creation, so a recreated fragment does not open it again;
			// Bundle.getInt gives 0 for a missing "id", which the > 0 test rejects.
			customersAdapter.highlightedCustomerId = getArguments().getInt("id");
			customersAdapter.openCustomer(new CustomerModel(customersAdapter.highlightedCustomerId));
		}
	}	
	
	@Override
	public void refreshList() {
		// Redraws every row, since no item positions are known here.
		customersAdapter.notifyDataSetChanged();
	}

	/**
	 * Passes the query to the presenter's loadNextPage.
	 */
	public void addCustomer(QueryOptions query){
        ((CustomerListPresenter)presenter).loadNextPage(query);
	}

	@Override
	public void showStatusFilter() {
		ModuleVersionChecker.getInstance().meetsMinVersion(5011);
		CheckBox cb;
		// The dialog is built only once; later calls show the same dialog and look up its checkbox
		// again.
		if (filterDialog == null) {
            AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(getActivity());
            dlgBuilder.setView(View.inflate(getActivity(), R.layout.customer_filter, null));
            dlgBuilder.setTitle(getActivity().getResources().getString(
                    R.string.customers_filter));
            dlgBuilder.setCancelable(true);
            dlgBuilder.setPositiveButton(getActivity().getResources()
                    .getString(R.string.btn_apply), null);
            filterDialog = dlgBuilder.create();
            filterDialog.show();
            // Looked up after show(), once the dialog's content view exists.
            cb = (CheckBox) filterDialog.findViewById(R.id.with_orders_only);

			// The dismiss listener and the Apply click listener both get this fragment and the
			// same checkbox.
			filterDialog
					.setOnDismissListener(new ShowWithoutOrdersDismissListener(this, cb));

			// The click listener is set after show() so the dialog is not closed automatically
			filterDialog.getButton(AlertDialog.BUTTON_POSITIVE)
					.setOnClickListener(new ShowWithoutOrdersClickListener(this, cb));
		} else {
			filterDialog.show();
			cb = (CheckBox) filterDialog.findViewById(R.id.with_orders_only);

		}
		// With no current connection the dialog is still shown, but the checkbox keeps its
		// previous state.
		if (MainApp.getInstance().getCurrentConnection() == null) {
			return;
		}

        // The checkbox follows showCustomerWithoutOrders: a value of 1 checks it, and any other
        // value clears it.
        if (MainApp.getInstance().getCurrentConnection().showCustomerWithoutOrders == 1) {
			cb.setChecked(true);
		} else {
			cb.setChecked(false);
		}
	}
}
