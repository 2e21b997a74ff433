/*
 * Loads a product's attribute groups page by page from the store module, turns them into a flat
 * list of group rows, tracks which values the user picks, and sends those picks to the server to
 * generate combinations. fetchPage starts a LoadAttributesTask whose result comes back to
 * onResult. Parsed groups accumulate in attributeGroups, and buildGroupsAndValues appends rows for
 * the new ones to items, the list the adapter also holds. toggleValue and computeSelectionCounts
 * keep each group's counter, its selected ids and the overall total in step; the total drives the
 * Generate button and hasSelection. setProduct must be called before fetchPage or
 * generateCombinations, which return without a product, and GenerateTask reports to the model
 * given by setModel.
 */
package com.tordabex.products.edit.generate;

import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import com.Magento.MobileAssistant.R;
import com.tordabex.MainApp;
import com.tordabex.base.BaseView;
import com.tordabex.base2.FilterablePresenter;
import com.tordabex.base2.FilterableView;
import com.tordabex.connection.QueryParams;
import com.tordabex.connection.ErrorInfo;
import com.tordabex.connection.ServerConnection;
import com.tordabex.preferences.PreferenceController;
import com.tordabex.products.edit.callbacks.JsonCallback;
import com.tordabex.products.edit.combinations.CombinationPresenter;
import com.tordabex.products.edit.combination.model.AttributeGroup;
import com.tordabex.products.edit.combination.model.AttributeValue;
import com.tordabex.products.edit.combination.model.AttributeValueItem;
import com.tordabex.products.edit.combination.model.CombinationGroupItem;
import com.tordabex.products.edit.combination.model.ListItem;
import com.tordabex.products.edit.combination.model.RowType;
import com.tordabex.products.edit.presta.model.ProductPresta;
import com.tordabex.util.ConnectionErrorHandler;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CombinationsPresenter
       extends FilterablePresenter
       implements CombinationsPresenterContract
{
      /**
       * Created lazily by getItems and shared with the adapter; holds group rows and, for expanded
       * groups, their value rows.
       */
      private List<ListItem> items;
      private GenerateCombinationsView view;
      private ProductPresta product;
      /**
       * Every group parsed so far, across pages, in arrival order; group rows in items follow the
       * same order, which buildGroupsAndValues relies on.
       */
      private List<AttributeGroup> attributeGroups = new ArrayList<>();
      /**
       * Number of selected values over all groups; any value above zero enables Generate.
       */
      private int selectedCount = 0;

      private CombinationPresenter model;

      /**
       * True while a selection has not been sent; loadData then asks before reloading.
       * GenerateTask and the screen's refresh dialog also set it.
       */
      public boolean hasSelection = false;

      /**
       * Sends the generate request on a background thread and updates the screen with the outcome;
       * being static, it holds its view, presenter and model explicitly.
       */
      private static class GenerateTask extends AsyncTask<QueryParams, Void, ErrorInfo>
      {
            private GenerateCombinationsView view;
            CombinationsPresenter presenter;
            CombinationPresenter model;


            GenerateTask(FilterableView view, CombinationsPresenter presenter, CombinationPresenter model)
            {
                  this.view = (GenerateCombinationsView)view;
                  this.presenter = presenter;
                  this.model = model;
            }


            @Override
            protected ErrorInfo doInBackground(QueryParams... params)
            {
                  ServerConnection connection = new ServerConnection();
                  connection.setStoreConfig(MainApp.getInstance().getCurrentConnection());
                  connection.setParams(params[0]);
                  connection.disableRetry();
                  return connection.requestModule();
            }


            /**
             * Generate stays disabled while the request runs, so the button cannot send it twice.
             */
            @Override
            protected void onPreExecute()
            {
                  view.showLoading();
                  view.setGenerateEnabled(false);
                  view.hideList();
            }


            @Override
            protected void onPostExecute(ErrorInfo result)
            {
                  view.hideLoading();
                  view.showList();

                  // A missing JSON body counts as a failure: the selection is kept, hasSelection
                  // stays true and Generate is re-enabled so the user can send again.
                  if (result.jsonObject == null)
                  {
                        view.showSnackbar(
                                view.getActivity().getResources()
                                        .getString(R.string.err_operation_error));
                        presenter.hasSelection = true;
                        view.setGenerateEnabled(true);
                        return;
                  }

                  // On success the model is reset and then given the response. With one pane the
                  // screen shows a toast and closes. With two panes hasSelection is cleared first,
                  // so loadData reloads the attributes directly instead of asking for
                  // confirmation.
                  if (result.jsonObject.optBoolean("success"))
                  {
                        model.resetView();

                        model.onResult(result.jsonObject);
                        if (!MainApp.getInstance().isTwoPane())
                        {
                              view.showToastMessage(MainApp.getInstance().getResources().getString(R.string.msg_operation_completed));
                              view.goBack();
                        }
                        else
                        {
                              presenter.hasSelection = false;
                              view.showSnackbar(MainApp.getInstance().getResources().getString(R.string.msg_operation_completed));
                              presenter.loadData();
                        }
                  }
                  else if (result.jsonObject.has("error"))
                  {
                        // A server error keeps the selection and re-enables Generate; an empty
                        // error text shows no message.
                        presenter.hasSelection = true;
                        view.setGenerateEnabled(true);
                        String text = result.jsonObject.optString("error");
                        if ( !text.isEmpty())
                        {
                              view.showSnackbar(text);
                        }
                  }
            }
      }


      /**
       * Fetches one page of attribute groups and hands the JSON to the callback, which fetchPage
       * sets to the presenter. groups is the presenter's attributeGroups list itself, so the null
       * loading marker added here is in that list.
       */
      private static class LoadAttributesTask extends AsyncTask<QueryParams, Void, ErrorInfo>
      {
            private List<AttributeGroup> groups;
            private FilterableView view;
            private JsonCallback callback;
            private int page;


            public LoadAttributesTask(FilterableView view,
                                      JsonCallback callback,
                                      List<AttributeGroup> groups,
                                      int page)
            {
                  this.view = view;
                  this.callback = callback;
                  this.groups = groups;
                  this.page = page;
            }


            @Override
            protected ErrorInfo doInBackground(QueryParams... params)
            {
                  ServerConnection connection = new ServerConnection();
                  connection.setStoreConfig(MainApp.getInstance().getCurrentConnection());
                  connection.setParams(params[0]);
                  connection.setStatsEnabled(true);

                  return connection.requestModule();
            }


            @Override
            protected void onPreExecute()
            {
                  view.stopRefreshing();
                  view.showProgress();
                  view.hideEmpty();

                  // If there are results and we load
                  // the second or later page then show
                  // the progress bar
                  if (groups.size() > 0 && page > 1)
                  {
                        // Add a progress bar at the end
                        // of the list to indicate that
                        // we are fetching more data.
                        groups.add(null);
                        view.notifyLoadingRowAdded();
                  }

            }


            @Override
            protected void onPostExecute(ErrorInfo jsonObj)
            {
                  view.hideProgress();

                  // The trailing null marker is removed before the callback runs. Otherwise the
                  // new groups would be appended after it, and buildGroupsAndValues would take the
                  // marker for a group.
                  if (groups.size() > 0 && page > 1)
                  {
                        if (groups.get(groups.size() - 1) == null)
                        {
                              groups.remove(groups.size() - 1);
                              view.notifyLoadingRowRemoved();
                        }
                  }

                  // Three cases end in the empty state: no response, a connection error whose id
                  // is turned into a message, and a response without JSON.
                  if (jsonObj == null)
                  {
                        view.showEmpty();
                        return;
                  }

                  if (jsonObj.hasError())
                  {
                        view.showToastMessage(
                                ConnectionErrorHandler.getInstance()
                                        .getErrorMessage(jsonObj.errorId));
                        view.showEmpty();
                        return;
                  }

                  if (jsonObj.jsonObject == null)
                  {
                        view.showEmpty();
                        return;
                  }


                  // The result is delivered only if the task was not cancelled and the fragment is
                  // still attached and active; the cast assumes the view is
                  // GenerateCombinationsFragment.
                  if (!isCancelled() &&
                      ((GenerateCombinationsFragment)view).getActivity() != null
                      && view.isViewActive())
                  {
                        view.hideEmpty();

                        callback.onResult(jsonObj.jsonObject);
                  }
            }

      }


      /**
       * The view must implement GenerateCombinationsView, since it is cast here; preferences are
       * created only when a store connection is set.
       */
      public CombinationsPresenter(BaseView view)
      {
            super(view);

            if (MainApp.getInstance().getCurrentConnection() != null)
            {
                  preferences = new PreferenceController(MainApp.getInstance());
            }

            this.view = (GenerateCombinationsView)view;
      }


      /**
       * hasSelection follows the total: any selected value enables Generate, none disables it.
       */
      private void updateGenerateButton()
      {
            if (selectedCount > 0)
            {
                  hasSelection = true;
                  this.view.setGenerateEnabled(true);
            }
            else
            {
                  hasSelection = false;
                  this.view.setGenerateEnabled(false);
            }
      }


      /**
       * Group rows already in items are counted, and only groups added to attributeGroups since
       * then get new rows. For example, after a first page of 25 groups and a second of 10,
       * attributeGroups holds 35 entries and subList(25, 35) builds the 10 new rows. Value rows
       * live only inside each group item until the adapter expands that group, and new groups
       * start collapsed.
       */
      private void buildGroupsAndValues()
      {
            // Iterate the collected groups with values.
            // Build the list of groups and child values.
            // Groups that already have a row are skipped.
            int built = 0;
            for (ListItem listItem : items)
            {
                  if (listItem.getType() == RowType.GROUP) built++;
            }
            for (AttributeGroup group : attributeGroups.subList(built, attributeGroups.size()))
            {
                  CombinationGroupItem groupItem =
                          new CombinationGroupItem(false, group);
                  items.add(groupItem);

                  for (AttributeValue value : group.getAttributes())
                  {
                        AttributeValueItem valueItem =
                                new AttributeValueItem(false,value);
                        groupItem.getValues().add(valueItem);
                  }
            }

            // The same list object goes to the adapter, which keeps it as its own.
            this.view.showItems(items);
      }


      /**
       * Rebuilds each group's counter and selected ids from the values' isUsedByCombination flags,
       * so values already used by existing combinations count as selected after a load. A group
       * whose values A and C are used and B is not ends with counter 2 and the ids of A and C, and
       * adds 2 to selectedCount.
       */
      private void computeSelectionCounts()
      {
            selectedCount = 0;
            // Iterate the items to find the groups and the value states
            for (ListItem listItem : items)
            {
                  // We're interested only in groups.
                  // The only groups will have selected values.
                  if (listItem.getType() == RowType.GROUP)
                  {
                        CombinationGroupItem group = (CombinationGroupItem)listItem;
                        // Reset first, so a repeated call does not add to earlier counts.
                        group.setPosition(0);
                        group.getSelectedIds().clear();

                        // Count the selected values from each group
                        for (AttributeValue value : group.getGroup().getAttributes())
                        {
                              int selectedValues = group.getPosition();
                              Integer id = value.getId();

                              if (value.isUsedByCombination())
                              {
                                    group.getSelectedIds().add(id);
                                    selectedValues++;
                                    group.setPosition(selectedValues);
                                    selectedCount++;
                              }
                        }
                  }
            }

            updateGenerateButton();
      }

      @Override
      public ListItem getItem(int i)
      {
            return items.get(i);
      }


      /**
       * Clears the shared lists in place, so the adapter keeps a valid but empty reference;
       * hasSelection is left unchanged.
       */
      @Override
      public void resetView()
      {


            items.clear();
            attributeGroups.clear();
            selectedCount = 0;
      }


      @Override
      public void loadData()
      {
            // With unsent selections the reload waits for the view's confirmation dialog, whose
            // refresh button clears hasSelection and then calls loadData again.
            if (hasSelection)
            {
                  view.showRefreshConfirm();
            }
            else
            {
                  super.loadData();
            }
      }


      @Override
      public void fetchPage()
      {
            if (isFetchInProgress()) return;
            if (product == null) return;

            QueryParams params = new QueryParams();
            params.put("call_function", "get_attributes");
            params.put("product_id", String.valueOf(product.getId()));
            params.put("show", String.valueOf(25));
            // pendingRequests is incremented before use and serves as the page number: the first
            // call asks for page 1, the next for page 2, with 25 groups per page; the task uses it
            // to decide on a loading marker.
            params.put("page", String.valueOf(++pendingRequests));
            task = new LoadAttributesTask(
                                         view, this,
                                         attributeGroups, pendingRequests);
            task.execute(params);
      }


      public void generateCombinations()
      {
            if (isFetchInProgress()) return;
            if (product == null) return;

            QueryParams params = new QueryParams();
            params.put("call_function", "generate_product_combinations");
            params.put("product_id", String.valueOf(product.getId()));
            // The payload comes from the group counters and ids kept by toggleValue and
            // computeSelectionCounts.
            params.put("data", buildSelectedJson(items).toString());

            task = new GenerateTask(view, this, model);

            task.execute(params);
      }


      @Override
      public void onResult(JSONObject jsonObj)
      {
            // Handles one page. A missing array empties the screen. An empty array does so only on
            // the first page; an empty later page leaves the list as it is. Counts are recomputed
            // in every case that reaches the end.
            JSONArray groups = jsonObj.optJSONArray("attribute_groups");

            if (groups == null)
            {
                  filterableView.showEmpty();
                  return;
            }

            int groupCount = groups.length();

            if (pendingRequests == 1 && groupCount == 0)
            {
                  filterableView.showEmpty();
                  return;
            }

            if (groupCount > 0)
            {
                  Gson m = new Gson();
                  for (int i =0; i < groupCount; i++)
                  {
                        // An entry that is not a JSON object throws JSONException and is logged
                        // and skipped, while the other entries of the page are still added.
                        try
                        {
                              String obj = groups.getJSONObject(i).toString();

                              Log.d("jsonString -> ",obj);
                              AttributeGroup group = m.fromJson(obj, AttributeGroup.class);
                              attributeGroups.add(group);
                        }
                        catch (JSONException jsonException)
                        {
                              Timber.e(jsonException);
                        }
                  }

                  buildGroupsAndValues();

                  // Redraws all rows after the page's groups are appended.
                  filterableView.refreshList();
            }

            computeSelectionCounts();
      }


      /**
       * Flips the value's flag, then updates the counter, selected ids and total for the group
       * whose id equals the value's group id. Selecting a second value in a group moves its
       * counter from 1 to 2; deselecting it moves the counter back to 1.
       */
      @Override
      public void toggleValue(int adapterPosition)
      {
            AttributeValueItem item =
                    (AttributeValueItem)items.get(adapterPosition);

            if (item.getValue().isUsedByCombination())
            {
                  item.getValue().setUsedByCombination(false);
            }
            else
            {
                  item.getValue().setUsedByCombination(true);
            }


            // Increment/decrement the position
            for (ListItem listItem : items)
            {
                  if (listItem.getType() == RowType.GROUP)
                  {
                        CombinationGroupItem group =
                                (CombinationGroupItem)listItem;

                        if (group.getGroup().getId() ==
                                    item.getValue().getGroupId())
                        {
                              int pos = group.getPosition();
                              Integer id = item.getValue().getId();

                              if (item.getValue().isUsedByCombination())
                              {
                                    selectedCount++;
                                    pos = pos + 1;
                                    group.setPosition(pos);
                                    group.getSelectedIds().add(id);
                              }
                              else
                              {
                                    selectedCount--;
                                    pos = pos - 1;
                                    group.setPosition(pos);
                                    group.getSelectedIds().remove(id);
                              }
                        }
                  }
            }

            updateGenerateButton();
      }


      @Override
      public List<ListItem> getItems()
      {
            // Created on first use, so the adapter, built before any load, receives the instance
            // that onResult later fills.
            if (items == null)
            {
                  items = new ArrayList<>();
            }

            return items;
      }


      /**
       * Only flips the expanded flag; the adapter inserts or removes the value rows after calling
       * this.
       */
      @Override
      public void toggleGroup(int adapterPosition)
      {
            CombinationGroupItem group = null;

            // We've clicked on any item that's on a specific position.
            // Based on the position, find the item
            // And based on the item type, use it in a specific manner
            //
            group = (CombinationGroupItem)items.get(adapterPosition);

            if (!group.isSelected())
            {
                  // Trigger the group selection action
                  group.setSelected(true);
            }
            else
            {
                  group.setSelected(false);
            }
      }


      /**
       * Receives the response of a successful generation in GenerateTask.
       */
      public void setModel(CombinationPresenter model)
      {
            this.model = model;
      }


      /**
       * fetchPage and generateCombinations do nothing until this is set.
       */
      public void setProduct(ProductPresta product)
      {
            this.product = product;
      }

      private JSONObject buildSelectedJson(List<ListItem> items)
      {
            JSONObject obj = new JSONObject();


            // Build the json to be send to the server
            // so it can generate the combinations.

            GsonBuilder builder = new GsonBuilder();
            builder.excludeFieldsWithoutExposeAnnotation();
            Gson m = builder.create();

            List<AttributeGroup> groups = new ArrayList<>();

            for (ListItem item : items)
            {
                  // Value rows of expanded groups are also in items and are skipped here.
                  if (item instanceof CombinationGroupItem)
                  {
                        CombinationGroupItem cgi = (CombinationGroupItem)item;
                        if (cgi.getPosition() != 0)
                        {
                              AttributeGroup g = new AttributeGroup(cgi.getGroup().getId());

                              for (Integer vId : cgi.getSelectedIds())
                              {
                                    g.getAttributes().add(new AttributeValue(vId));
                              }

                              groups.add(g);
                        }
                  }
            }

            try
            {
                  JSONArray arr = new JSONArray(m.toJson(groups));
                  obj.put("selected_attributes", arr);
            }
            catch (JSONException e)
            {
                  Timber.e(e);
            }

            return obj;
      }

}
