/*
 * Screen for picking attribute values and generating combinations for one product. onCreate
 * creates the presenter. onViewCreated gives it the product and model taken from readArguments,
 * which must already have run, then builds the adapter over the presenter's list. Row clicks reach
 * the adapter through clickListener, and the Generate menu item sends the selection, sometimes
 * after a warning dialog. The other methods are view callbacks that the presenter and its tasks
 * call; setGenerateEnabled depends on generateMenuItem, which is assigned in onCreateOptionsMenu.
 */
package com.tordabex.products.edit.generate;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import com.tordabex.base2.FilterableListFragment;
import com.tordabex.products.edit.callbacks.OnItemClickListener;
import com.tordabex.products.edit.combinations.CombinationPresenter;
import com.tordabex.products.edit.combination.model.CombinationPresenterParcelableObject;
import com.tordabex.products.edit.combination.model.ListItem;
import com.tordabex.util.ResponseParser;

import java.util.List;

public class GenerateCombinationsFragment
       extends FilterableListFragment
       implements GenerateCombinationsView
{
      private CombinationAdapter adapter;
      /**
       * Set by readArguments; supplies the product and receives the generation result.
       */
      private CombinationPresenter combinationsModel;
      /**
       * Assigned in onCreateOptionsMenu.
       */
      private MenuItem generateMenuItem;

      // Handles clicks on group and value rows.
      //
      OnItemClickListener clickListener = (view, position) -> {

            // Holders pass their row view, so its id tells group rows from value rows; any other
            // id is ignored.
            int id = view.getId();

            // We've clicked on any item that's on a specific position.
            // Based on the position, find the item
            // And based on the item type, use it in a specific manner
            //
            switch (id)
            {
                  case R.id.attributeGroupItem:
                        adapter.toggleGroup(position);
                        break;
                  case R.id.attributeValueViewItem:
                        adapter.toggleValue(position);
                        break;
            }
      };


      private void onGenerateClicked()
      {
            // Asks first when the store's app version compares above 1.6 and below 1.7 and the
            // product already has combinations; otherwise generation starts at once.
            if (ResponseParser.compareVersions(MainApp.getInstance().getCurrentConnection().getAppVersion(), "1.7") == -1
                    && ResponseParser.compareVersions(MainApp.getInstance().getCurrentConnection().getAppVersion(), "1.6") == 1
                    && combinationsModel.getProduct().getProduct().isHasCombination())
            {
                  showRegenerateDialog();
            }
            else
            {
                  ((CombinationsPresenter) presenter).generateCombinations();
            }
      }


      private void showRegenerateDialog()
      {
            // Confirming generates; cancelling or dismissing leaves the selection as it is.
            AlertDialog dialog = new AlertDialog.Builder(context)
                    .setTitle(R.string.warning_title_regenerate_combinations)
                    .setMessage(R.string.warning_msg_regenerate_combinations)
                    .setPositiveButton(
                            R.string.warning_btn_regenerate_combinations,
                            (d, which) -> ((CombinationsPresenter) presenter).generateCombinations())
                    .setNegativeButton(
                            R.string.cancel,
                            (d, which) -> d.dismiss())
                    .setOnCancelListener(
                            DialogInterface::cancel)
                    .create();

            dialog.show();
      }


      @Override
      public void showRefreshConfirm()
      {
            // Confirming drops the pending selection. hasSelection is cleared before loadData, so
            // that call reloads instead of opening this dialog again. Cancelling keeps
            // hasSelection true.
            AlertDialog dialog = new AlertDialog.Builder(context)
                    .setTitle(R.string.refresh_without_generate)
                    .setMessage(R.string.msg_refresh_without_generate_new_combinations)
                    .setPositiveButton(
                            R.string.btn_refresh,
                            (d, which) -> {
                                  ((CombinationsPresenter) presenter).hasSelection = false;
                                  setGenerateEnabled(false);
                                  presenter.loadData();
                            })
                    .setNegativeButton(
                            R.string.cancel,
                            (d, which) -> {
                                  ((CombinationsPresenter) presenter).hasSelection = true;
                                  d.dismiss();
                            })
                    .setOnCancelListener(
                            DialogInterface::cancel)
                    .create();

            dialog.show();
      }


      @Override
      public void notifyLoadingRowAdded()
      {
            adapter.notifyItemInserted(((CombinationsPresenter) presenter).getItems().size() - 1);
      }


      @Override
      public void showItems(List<ListItem> items)
      {
            adapter.setItems(items);
      }


      @Override
      public void selectFirstItem()
      {
      }


      @Override
      public void notifyLoadingRowRemoved()
      {
            adapter.notifyItemRemoved(((CombinationsPresenter) presenter).getItems().size() - 1);
      }


      @Override
      public void stopRefreshing()
      {
            this.swipeRefresh.setRefreshing(false);
      }


      @Override
      public void setGenerateEnabled(boolean enabled)
      {
            generateMenuItem.setEnabled(enabled);
      }


      @Override
      public void onCreate(@Nullable Bundle savedInstanceState)
      {
            super.onCreate(savedInstanceState);
            // Creates the presenter before any view exists; onViewCreated then gives it the
            // product and model.
            presenter = new CombinationsPresenter(this);
      }


      @Override
      public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
      {
            // Uses the toolbar's menu rather than the one passed in. It clears that menu, inflates
            // the shared top menu, hides the search, filter, sorting, refresh and save actions,
            // and shows Generate, whose clicks go to onGenerateClicked.
            menu = toolbar.getMenu();
            menu.clear();
            inflater.inflate(R.menu.top_menu, menu);
            MenuItem item = menu.findItem(R.id.action_search);
            if (item != null)
            {
                  item.setVisible(false);
            }
            MenuItem filterItem = menu.findItem(R.id.action_filter);
            if (item != null)
            {
                  filterItem.setVisible(false);
            }
            MenuItem sortingItem = menu.findItem(R.id.action_sorting);
            if (item != null)
            {
                  sortingItem.setVisible(false);
            }

            item = menu.findItem(R.id.action_refresh);
            if (item != null)
            {
                  item.setVisible(false);
            }
            item = menu.findItem(R.id.action_save);
            if (item != null)
            {
                  item.setVisible(false);
            }
            generateMenuItem = menu.findItem(R.id.generateCombinations);
            if (item != null)
            {
                  generateMenuItem.setVisible(true);
                  generateMenuItem.setOnMenuItemClickListener( (MenuItem menuItem) -> {
                        onGenerateClicked();
                        return true;
                  });
            }

            super.onCreateOptionsMenu(menu, inflater);
      }


      @Nullable
      @Override
      public View onCreateView(LayoutInflater inflater,
                               @Nullable ViewGroup container,
                               @Nullable Bundle savedInstanceState)
      {
            rootView = inflater.inflate(R.layout.fragment_generate_combinations, container, false);
            super.onCreateView(inflater, container, savedInstanceState);
            return rootView;
      }


      @Override
      public void onHiddenChanged(boolean hidden)
      {
            // When the screen is shown again and a connection exists, data reloads if the account
            // changed; otherwise the current filters are applied again.
            if (!hidden)
            {
                  if (MainApp.getInstance().getCurrentConnection() == null)
                  {
                        return;
                  }

                  if ( !presenter.reloadIfAccountChanged())
                  {
                        presenter.onFilterChanged();
                  }
            }
      }


      @Override
      public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
      {
            dateSpinner.setVisibility(View.GONE);
            layoutManager = new LinearLayoutManager(getActivity());
            recyclerView.setHasFixedSize(false);
            recyclerView.setLayoutManager(layoutManager);

            ((CombinationsPresenter)presenter).setProduct(combinationsModel.getProduct().getProduct());
            ((CombinationsPresenter)presenter).setModel(combinationsModel);

            // The adapter takes the presenter's list once here; getItems creates it if needed.
            adapter = new CombinationAdapter(presenter, clickListener);
            recyclerView.setAdapter(adapter);

            presenter.restoreFilters();

            super.onViewCreated(view, savedInstanceState);


            // Title and back button views
            if (!MainApp.getInstance().isTwoPane())
            {
                  (
                          (AppCompatActivity)getActivity()
                  ).getSupportActionBar().setTitle(getActivity().getApplicationContext().getResources().getString(R.string.title_generate_new_combinations));
                  ((OnePaneActivity) getActivity()).drawerToggle.setDrawerIndicatorEnabled(false);
            }
            else
            {
                  // Two-pane layouts use their own title view instead of the action bar.
                  TextView titleText = (TextView)rootView.findViewById(R.id.title_list_fragment_sw600);
                  titleText.setText(R.string.title_generate_new_combinations);
                  titleText.setVisibility(View.VISIBLE);
            }
      }


      @Override
      public void refreshList()
      {
            // Redraws every row; the presenter calls this after a page of groups is appended.
            this.adapter.notifyDataSetChanged();
      }


      /**
       * In two-pane mode the screen stays put after generation.
       */
      @Override
      public void goBack()
      {
            if (!MainApp.getInstance().isTwoPane())
            {
                  getActivity().onBackPressed();
            }
      }


      public void readArguments(Object args)
      {
            // args must be a CombinationPresenterParcelableObject; its presenter becomes the model
            // used in onViewCreated and by GenerateTask.
            CombinationPresenterParcelableObject parcelableObject = (CombinationPresenterParcelableObject)args;
            combinationsModel = parcelableObject.getPresenter();
      }
}
