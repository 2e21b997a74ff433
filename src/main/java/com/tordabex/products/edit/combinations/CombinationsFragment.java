/*
 * Shows a product's combinations in a swipeable list, with a save action in the toolbar and a
 * floating button that opens the combination generator. The product arrives through
 * setProductObject or saved state and is handed to a CombinationPresenter created in onCreateView.
 * onViewCreated then builds the adapter and either fetches the first page, or, for a product
 * without combinations, shows the empty state and opens the generator at once. The presenter
 * drives the list through the CombinationView callbacks, which map to adapter notifications, the
 * count label and the save item's enabled state.
 */
package com.tordabex.products.edit.combinations;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.Magento.MobileAssistant.R;
import com.tordabex.MainApp;
import com.tordabex.OnePaneActivity;
import com.tordabex.TwoPaneActivity;
import com.tordabex.base2.FilterableListFragment;
import com.tordabex.products.edit.callbacks.OnItemClickListener;
import com.tordabex.products.edit.combination.model.CombinationPresenterParcelableObject;
import com.tordabex.products.edit.generate.GenerateCombinationsFragment;
import com.tordabex.products.edit.presta.model.ProductObjectForCombinations;
import android.support.v7.widget.DividerItemDecoration;
import com.daimajia.swipe.util.Attributes;

public class CombinationsFragment extends FilterableListFragment implements CombinationView {

    /**
     * Must be set, by setProductObject or from saved state, before onViewCreated, which
     * dereferences it.
     */
    private ProductObjectForCombinations productObject;
    private CombinationAdapter adapter;
    private FloatingActionButton addButton;
    private MenuItem saveItem;
    private TextView countView;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the product only on recreation. The key matches the one written in
        // onSaveInstanceState.
        if (savedInstanceState != null)
            productObject = savedInstanceState.getParcelable("productObjectForCombinations");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Swaps the passed menu for the toolbar's own menu and clears it, so top_menu is inflated
        // fresh each time; every action except save is then hidden.
        menu = toolbar.getMenu();
        menu.clear();
        inflater.inflate(R.menu.top_menu, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        if (searchItem != null) {
            searchItem.setVisible(false);
        }
        MenuItem filterItem = menu.findItem(R.id.action_filter);
        if (filterItem != null) {
            filterItem.setVisible(false);
        }
        MenuItem sortingItem = menu.findItem(R.id.action_sorting);
        if (sortingItem != null) {
            sortingItem.setVisible(false);
        }
        MenuItem reload = menu.findItem(R.id.action_refresh);
        if (reload != null) {
            reload.setVisible(false);
        }
        saveItem = menu.findItem(R.id.action_save);
        if (saveItem != null) {
            saveItem.setVisible(true);
            saveItem.setOnMenuItemClickListener(item -> {
                        ((CombinationPresenter) presenter).saveCombinations();
                        return true;
                    }
            );
            // Save starts enabled only while the presenter reports unsaved changes. setInteractive
            // toggles it later.
            saveItem.setEnabled(((CombinationPresenter) presenter).changed);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_presta_product_combination, container, false);
        addButton = (FloatingActionButton) rootView.findViewById(R.id.floatingBtnCreateProductCombination);
        countView = (TextView) rootView.findViewById(R.id.combinationsCount);
        // Created here, before super.onCreateView and before onViewCreated, which casts and uses
        // it.
        presenter = new CombinationPresenter(this);
        super.onCreateView(inflater, container, savedInstanceState);
        app.util.ViewUtils.applyFonts(rootView);
        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden) {
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
            // On being shown again, the toolbar is reclaimed first. The list then reloads if the
            // account changed, and otherwise reapplies the current filter.
            if (!presenter.reloadIfAccountChanged())
                presenter.onFilterChanged();

            // With no connection the title and drawer indicator are left unchanged.
            if (MainApp.getInstance().getCurrentConnection() == null)
                return;
            if (!MainApp.getInstance().isTwoPane()) {
                ((AppCompatActivity) activity).getSupportActionBar().setTitle(
                        activity.getApplicationContext().getResources().getString(R.string.product_combinations));
                ((OnePaneActivity) activity).drawerToggle.setDrawerIndicatorEnabled(false);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("productObjectForCombinations", productObject);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        dateSpinner.setVisibility(View.GONE);
        addButton.setVisibility(View.VISIBLE);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setHasFixedSize(false);
        recyclerView.addItemDecoration(new DividerItemDecoration(activity, DividerItemDecoration.VERTICAL));
        recyclerView.setLayoutManager(layoutManager);
        ((CombinationPresenter) presenter).setProduct(productObject);
        adapter = new CombinationAdapter(presenter, activity, listener);
        recyclerView.setAdapter(adapter);
        // Single mode keeps at most one row's swipe layout open at a time.
        adapter.setMode(Attributes.Mode.Single);
        super.onViewCreated(view, savedInstanceState);
        if (!MainApp.getInstance().isTwoPane()) {
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
            ((AppCompatActivity) activity).getSupportActionBar().setTitle(
                    activity.getApplicationContext().getResources().getString(R.string.product_combinations));
            ((OnePaneActivity) activity).drawerToggle.setDrawerIndicatorEnabled(false);
        } else {
            TextView title = (TextView) rootView.findViewById(R.id.title_list_fragment_sw600);
            title.setText(R.string.product_combinations);
            title.setVisibility(View.VISIBLE);
        }
        addButton.setOnClickListener(view1 -> setupSearchView());

        // A product without combinations skips the fetch. It shows the empty state and a count of
        // 0, and opens the generator straight away.
        if (!productObject.getProduct().isHasCombination()) {
            showEmpty();
            setCombinationCount("0");
            setupSearchView();
        } else {
            presenter.fetchPage();
        }

    }

    @Override
    public void refreshList() {

    }

    /**
     * Routes row clicks by the clicked view's id. Delete and set-default go to the presenter with
     * the row position, and a tap on the row body opens editing through the adapter. Any other id
     * is ignored.
     */
    private OnItemClickListener listener = (view, position) -> {
        switch (view.getId()) {
            case R.id.deleteCombinationLayout:
                ((CombinationPresenter) presenter).deleteCombination(position);
                break;
            case R.id.itemCombinationContainer:
                adapter.editCombination(position);
                break;
            case R.id.defaultCombinationLayout:
                ((CombinationPresenter) presenter).setDefaultCombination(position);
                break;
        }
    };

    @Override
    public CombinationAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setItemLoading(int position) {
        // Rebinds only the row at that position.
        adapter.notifyItemChanged(position);
    }

    @Override
    public void setInteractive(boolean flag) {
        saveItem.setEnabled(flag);
    }

    @Override
    public void setCombinationCount(String count) {
        // Inserts the given text into the string resource's placeholder; for example "3" fills the
        // combinations count label.
        countView.setText(context.getString(R.string.combinations_count, count));
    }

    @Override
    public void removeItem(int position) {
        adapter.notifyItemRemoved(position);
    }

    @Override
    public void notifyLoadingRowRemoved() {
        // Called after the last row was removed, so the size of the presenter's list is its index.
        adapter.notifyItemRemoved(((CombinationPresenter) presenter).getCombinations().size());
    }

    @Override
    public void stopRefreshing() {
        swipeRefresh.setRefreshing(false);
    }

    @Override
    public void selectFirstItem() {
    }

    @Override
    public void showUnsavedDialog() {
        new AlertDialog.Builder(context)
                .setTitle(R.string.refresh_without_save)
                .setMessage(R.string.msg_refresh_without_save_for_combinations)
                .setPositiveButton(R.string.btn_refresh, (dialog, which) -> {
                    ((CombinationPresenter) presenter).changed = false;
                    presenter.loadData();
                })
                .setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss())
                .setOnCancelListener(DialogInterface::cancel)
                .create().show();
    }

    public void setProductObject(Object productObject) {
        // The unchecked cast throws ClassCastException here if any other type is passed.
        this.productObject = (ProductObjectForCombinations) productObject;
    }

    /**
     * Opens the generator with the presenter wrapped in CombinationPresenterParcelableObject.
     * Two-pane layouts pass the wrapper to openFragment with code 888. One-pane layouts build
     * GenerateCombinationsFragment here, give it the wrapper through readArguments and show it
     * under a tag.
     */
    public void setupSearchView() {
        if (MainApp.getInstance().isTwoPane()) {
            ((TwoPaneActivity) activity).openFragment(888,
                    new CombinationPresenterParcelableObject((CombinationPresenter) presenter));
        } else {
            GenerateCombinationsFragment fragment =
                    new GenerateCombinationsFragment();
            fragment.readArguments(new CombinationPresenterParcelableObject((CombinationPresenter) presenter));

            ((OnePaneActivity) activity).showFragment(
                    "GenerateNewProductCombinationsFragment",
                    fragment
            );
        }
    }

    @Override
    public void notifyLoadingRowAdded() {
        // Notifies an insert at the last index of the presenter's list, so the new row must
        // already be the last entry. For example, size 6 gives position 5.
        adapter.notifyItemInserted(((CombinationPresenter) presenter).getCombinations().size() - 1);
    }
}
