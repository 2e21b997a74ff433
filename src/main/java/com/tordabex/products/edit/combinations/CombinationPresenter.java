/*
 * Loads, edits, saves and deletes a product's combinations through server calls, keeping one list
 * that the adapter and the background tasks share by reference. fetchPage asks for 25 combinations
 * per page, using pendingRequests as the page counter, and LoadCombinationsTask passes the reply
 * to onResult, which appends entries and updates the count. Quantity edits from the adapter mark a
 * combination selected and set changed. saveCombinations sends only the selected entries and, on
 * success, rebuilds the list from the reply. setProduct must be called before any request, since
 * each one reads the product id.
 */
package com.tordabex.products.edit.combinations;

import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import com.Magento.MobileAssistant.R;
import com.tordabex.MainApp;
import com.tordabex.base2.FilterablePresenter;
import com.tordabex.base2.FilterableView;
import com.tordabex.connection.ErrorInfo;
import com.tordabex.connection.QueryParams;
import com.tordabex.connection.ServerConnection;
import com.tordabex.preferences.PreferenceController;
import com.tordabex.products.edit.callbacks.JsonCallback;
import com.tordabex.products.edit.combination.model.Combination;
import com.tordabex.products.edit.combination.model.DeleteCombinationModel;
import com.tordabex.products.edit.combination.model.SelectableModel;
import com.tordabex.products.edit.presta.model.ProductObjectForCombinations;
import com.tordabex.util.ConnectionErrorHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class CombinationPresenter extends FilterablePresenter implements CombinationContract {

    /**
     * Value sent as the all parameter on every delete request; nothing here changes it.
     */
    private static String allFlag = "0";
    /**
     * The same view object the superclass receives, cast to CombinationView.
     */
    protected CombinationView combinationView;
    /**
     * True after unsaved quantity or combination edits. A reload asks the user first, and a
     * successful first-page load clears the flag.
     */
    public boolean changed = false;
    /**
     * Shared by reference with the adapter and the tasks, and it may end in a null placeholder
     * while a later page loads.
     */
    private List<Combination> combinations;

    /**
     * fetchPage returns early while this, its product or its product model is null.
     */
    private ProductObjectForCombinations product;

    /**
     * Preferences are created only when a current connection exists. The view must implement
     * CombinationView or the cast throws.
     */
    CombinationPresenter(FilterableView view) {
        super(view);
        if (MainApp.getInstance().getCurrentConnection() != null) {
            preferences = new PreferenceController(MainApp.getInstance());
        }
        combinationView = (CombinationView) view;
    }

    /**
     * With unsaved edits, the view shows its unsaved-changes dialog instead of reloading.
     */
    @Override
    public void loadData() {
        if (changed) {
            combinationView.showUnsavedDialog();
        } else {
            super.loadData();
        }
    }

    /**
     * Collects the entries flagged selected, which updateQuantity does on every real quantity
     * change; only these are sent on save.
     */
    private List<Combination> getSelectedCombinations() {
        List<Combination> selectedAttrs = new ArrayList<>();
        for (SelectableModel combination : combinations) {
            if (combination.isSelected()) {
                selectedAttrs.add((Combination) combination);
            }
        }
        return selectedAttrs;
    }

    private JSONObject buildSaveJson() {
        try {
            GsonBuilder builder = new GsonBuilder();
            builder.excludeFieldsWithoutExposeAnnotation();
            Gson mapper = builder.create();
            JSONArray combinations = new JSONArray();
            for (Combination combination : getSelectedCombinations()) {
                JSONObject object = new JSONObject(mapper.toJson(combination));
                combinations.put(object);
            }
            JSONObject json = new JSONObject();
            json.put("combinations", combinations);
            return json;
        } catch (JSONException e) {
            Timber.e(e);
        }
        return new JSONObject();

    }

    /**
     * Without a current connection nothing is sent. The request carries the product id, the all
     * flag and a JSON body naming this one combination id. The task gets the list and position so
     * it can update the rows when the reply arrives.
     */
    public void deleteCombination(int position) {
        if (MainApp.getInstance().getCurrentConnection() == null) {
            return;
        }
        Combination combination = combinations.get(position);

        QueryParams queryParams = new QueryParams();
        queryParams.put("call_function", "delete_product_combinations");
        queryParams.put("product_id", product.getProductModel().getStrProduct_id());
        queryParams.put("all", allFlag);
        queryParams.put("data", buildDeleteJson(combination.getCombinationId()));
        task = new DeleteCombinationTask(filterableView, this, combinations, position);
        task.execute(queryParams);
    }

    /**
     * Asks the server to make the combination at position the default. The local default flags
     * change only after a successful reply.
     */
    public void setDefaultCombination(int position) {

        Combination combination = combinations.get(position);

        QueryParams queryParams = new QueryParams();
        queryParams.put("call_function", "change_default_combination");
        queryParams.put("product_id", product.getProductModel().getStrProduct_id());
        queryParams.put("combination_id", String.valueOf(combination.getCombinationId()));
        task = new ChangeDefaultTask(combination.getCombinationId(), filterableView, this, position);
        task.execute(queryParams);
    }

    /**
     * Skips while a fetch is running or the product is not fully set. Each call increments
     * pendingRequests and sends it as the page number, 25 per page, so after resetView the first
     * call asks for page 1 and the next for page 2.
     */
    @Override
    public void fetchPage() {
        if (this.isFetchInProgress()) {
            return;
        }

        if (product == null
                || product.getProduct() == null
                || product.getProductModel() == null) {
            return;
        }
        QueryParams queryParams = new QueryParams();
        queryParams.put("call_function", "get_product_combinations");
        queryParams.put("product_id", product.getProductModel().getStrProduct_id());
        queryParams.put("show", String.valueOf(25));
        queryParams.put("page", String.valueOf(++pendingRequests));
        task = new LoadCombinationsTask(this.filterableView, this, this.combinations, pendingRequests);
        task.execute(queryParams);
    }

    /**
     * Creates the list lazily and then always returns that same instance, which the adapter keeps.
     */
    public List<Combination> getCombinations() {
        if (combinations == null) {
            combinations = new ArrayList<>();
        }
        return combinations;
    }

    public ProductObjectForCombinations getProduct() {
        return product;
    }

    public CombinationView getView() {
        return combinationView;
    }

    /**
     * Sends only the selected combinations; the task hides the list while saving and rebuilds it
     * from the reply.
     */
    public void saveCombinations() {
        if (MainApp.getInstance().getCurrentConnection() == null) {
            return;
        }
        QueryParams queryParams = new QueryParams();
        queryParams.put("call_function", "save_product_combinations");
        queryParams.put("product_id", product.getProductModel().getStrProduct_id());
        queryParams.put("data", buildSaveJson().toString());
        task = new SaveCombinationsTask(filterableView, this);
        task.execute(queryParams);
    }

    /**
     * Returns the Gson form of a DeleteCombinationModel holding a one-element id array.
     */
    private String buildDeleteJson(long combinationId) {
        Gson jsonMapper = new Gson();
        long[] ids = new long[1];
        ids[0] = combinationId;
        DeleteCombinationModel deleteModel = new DeleteCombinationModel(ids);
        return jsonMapper.toJson(deleteModel);

    }

    @Override
    public void resetView() {
        this.totalItems = 0;
        this.pendingRequests = 0;
        this.combinations.clear();
    }

    /**
     * Handles both a page reply and the save reply. A null result on page 1 shows the empty state.
     * The first page, or the save reply with pendingRequests at 0, clears changed. A missing
     * combinations array shows empty, as does an empty array on page 1. Entries are parsed one at
     * a time, any that fail are logged and skipped, and the rest are appended.
     */
    @Override
    public void onResult(JSONObject result) {
        if (result == null && this.pendingRequests == 1) {
            this.filterableView.showEmpty();
            return;
        }
        if (result == null) {
            return;
        }
        if (this.pendingRequests <= 1) {
            changed = false;
        }
        combinationView.hideEmpty();
        // combinations_count is read as a string and parsed; a non-numeric value throws
        // NumberFormatException here.
        this.totalItems = Integer.parseInt(result.optString("combinations_count", "0"));
        combinationView.setCombinationCount(result.optString("combinations_count", "0"));
        JSONArray combinations;
        if ((combinations = result.optJSONArray("combinations")) == null) {
            combinationView.showEmpty();
            return;
        }

        int itemcount = combinations.length();
        if (this.pendingRequests == 1 && itemcount == 0) {
            combinationView.showEmpty();
            return;
        }

        if (itemcount > 0) {
            Gson jm = new Gson();
            Combination combination;
            for (int i = 0; i < itemcount; i++) {
                String json;
                try {
                    json = combinations.getJSONObject(i).toString();
                    Timber.i("Combination json -> " + json);
                    combination = jm.fromJson(json, Combination.class);
                    this.combinations.add(combination);
                } catch (Exception e) {
                    Timber.e(e);
                }
            }
            combinationView.getAdapter().notifyDataSetChanged();
        }
        // Any loaded entry marks the product as having combinations. Only a delete that leaves
        // zero items sets it back to "0".
        if (this.combinations.size() != 0) {
            this.product.getProduct().setHasCombination("1");
        }
    }

    /**
     * Replaces the entry at position with an edited combination and marks unsaved changes. It then
     * calls setItemLoading for that row, and in two-pane mode it also makes the view interactive.
     */
    public void updateCombination(Combination combination, int position) {
        combinations.set(position, combination);
        changed = true;
        combinationView.setItemLoading(position);
        if (MainApp.getInstance().isTwoPane()) {
            combinationView.setInteractive(changed);
        }
    }

    public void setProduct(ProductObjectForCombinations product) {
        this.product = product;
    }

    /**
     * Sets default to 1 on every combination with this id and 0 on the rest, then rebinds all
     * rows, which also clears any action spinners.
     */
    public void setDefaultCombinationId(long id) {
        for (Combination combination : combinations) {
            if (combination.getCombinationId() == id) {
                combination.setDefault(1);
            } else {
                combination.setDefault(0);
            }
        }
        combinationView.getAdapter().notifyDataSetChanged();
    }

    /**
     * Applies a quantity typed in a row, and only a real change counts. With quantity 5, the text
     * "5" does nothing; "12" sets 12, selects the combination for saving, sets changed and calls
     * setInteractive(true).
     */
    public void updateQuantity(String str, int position) {
        if (str.equals("")) {
            str = "0";
        }
        Combination combination = combinations.get(position);
        if (combination.getQuantity() != Integer.parseInt(str)) {
            combination.setQuantity(Integer.parseInt(str));
            combination.setSelected(true);
            changed = true;
            combinationView.setInteractive(changed);
        }
    }

    /**
     * Sends change_default_combination and applies the new default locally once the server reports
     * success.
     */
    private static class ChangeDefaultTask
            extends AsyncTask<QueryParams, Void, ErrorInfo> {

        private CombinationView view;
        private long combinationId;
        private CombinationPresenter presenter;
        private int position;

        ChangeDefaultTask(long combinationId, FilterableView view,
                          CombinationPresenter producthandler, int position) {
            this.combinationId = combinationId;
            this.view = (CombinationView) view;
            this.presenter = producthandler;
            this.position = position;
        }

        @Override
        protected void onPreExecute() {

        }

        /**
         * Runs off the main thread as a POST to the current store with retries disabled; the
         * returned ErrorInfo holds the reply JSON, or null in jsonObject.
         */
        @Override
        protected ErrorInfo doInBackground(QueryParams... queryParams) {
            ServerConnection connection = new ServerConnection();
            connection.setStoreConfig(MainApp.getInstance().getCurrentConnection());
            connection.setParams(queryParams[0]);
            connection.disableRetry();
            connection.setHttpMethod("POST");
            return connection.requestModule();
        }

        /**
         * With no JSON, the row is reset through setItemLoading and a generic error is shown,
         * while success applies the new default. A true "false" key, or a non-empty error, also
         * resets the row, and the error text is shown. An empty error string returns without
         * touching the row.
         */
        @Override
        protected void onPostExecute(ErrorInfo result) {
            JSONObject json = result.jsonObject;
            if (json == null) {
                view.setItemLoading(position);
                view.showSnackbar(view.getActivity().getResources()
                        .getString(R.string.err_operation_error));
                return;
            }
            if (json.optBoolean("success")) {
                presenter.setDefaultCombinationId(combinationId);
                return;
            }
            if (result.jsonObject.optBoolean("false")) {//some error
                view.setItemLoading(position);
                return;
            }
            if (result.jsonObject.has("error")) {//some error
                String error = result.jsonObject.optString("error");
                if (error.isEmpty()) {
                    return;
                }
                view.setItemLoading(position);
                view.showSnackbar(error);
            }
        }
    }

    /**
     * Saves the selected combinations while the list is hidden behind a loading view.
     */
    private static class SaveCombinationsTask
            extends AsyncTask<QueryParams, Void, ErrorInfo> {

        private CombinationView view;
        private CombinationPresenter presenter;

        SaveCombinationsTask(FilterableView view, CombinationPresenter handler) {
            this.view = (CombinationView) view;
            this.presenter = handler;
        }

        @Override
        protected void onPreExecute() {
            view.setInteractive(false);
            view.showLoading();
            view.hideList();
        }

        @Override
        protected ErrorInfo doInBackground(QueryParams... queryParams) {
            ServerConnection connection = new ServerConnection();
            connection.setStoreConfig(MainApp.getInstance().getCurrentConnection());
            connection.setParams(queryParams[0]);
            connection.disableRetry();
            connection.setHttpMethod("POST");
            return connection.requestModule();
        }

        /**
         * Loading ends and the list is shown again before any outcome is checked. On success, the
         * list is cleared and refilled from the reply through onResult, which also clears changed.
         * With no JSON or an error, the view is made interactive again, and an empty error string
         * shows no message.
         */
        @Override
        protected void onPostExecute(ErrorInfo result) {
            view.hideLoading();
            view.showList();

            JSONObject json = result.jsonObject;

            if (json == null) {
                view.showSnackbar(view.getActivity().getResources()
                        .getString(R.string.err_operation_error));
                view.setInteractive(true);
                return;
            }

            if (json.optBoolean("success")) {
                view.showSnackbar(MainApp.getInstance().getResources()
                        .getString(R.string.msg_operation_completed));
                presenter.resetView();
                presenter.onResult(result.jsonObject);
                return;
            }

            if (result.jsonObject.has("error")) {
                view.setInteractive(true);
                String error = result.jsonObject.optString("error");
                if (error.isEmpty()) {
                    return;
                }
                view.showSnackbar(error);
            }
        }
    }

    /**
     * Deletes one combination; on success the row is removed both from the view and from the
     * shared list at the current position of the combination captured when the request was sent.
     */
    private static class DeleteCombinationTask
            extends AsyncTask<QueryParams, Void, ErrorInfo> {

        /**
         * The same list the presenter and adapter share.
         */
        private List<Combination> combinations;
        private CombinationView view;
        private int position;
        /**
         * Entry captured when the task is built, used to find its current index once the reply
         * arrives.
         */
        private Combination combination;
        private CombinationPresenter presenter;

        DeleteCombinationTask(FilterableView view, CombinationPresenter handler,
                              List<Combination> list, int position) {
            this.view = (CombinationView) view;
            this.combinations = list;
            this.position = position;
            this.combination = list.get(position);
            this.presenter = handler;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected ErrorInfo doInBackground(QueryParams... queryParams) {
            ServerConnection connection = new ServerConnection();
            connection.setStoreConfig(MainApp.getInstance().getCurrentConnection());
            connection.setParams(queryParams[0]);
            connection.disableRetry();
            connection.setHttpMethod("POST");
            return connection.requestModule();
        }

        @Override
        protected void onPostExecute(ErrorInfo result) {
            JSONObject json = result.jsonObject;
            if (json == null) {
                view.setItemLoading(position);
                view.showSnackbar(view.getActivity().getResources()
                        .getString(R.string.err_operation_error));
                return;
            }
            if (json.optBoolean("success")) {
                view.showSnackbar(MainApp.getInstance().getResources()
                        .getString(R.string.msg_operation_completed));
                // The list may have shifted while the request ran, for example when a placeholder
                // was removed or another row deleted, so the index is looked up again. The view is
                // told before the entry is removed, and if the entry is gone nothing is removed.
                int index = combinations.indexOf(combination);
                if (index >= 0) {
                    view.removeItem(index);
                    combinations.remove(index);
                }
                // The reply's combinations_count becomes totalItems, and a non-empty
                // default_combination_id is applied. A missing key throws JSONException, which
                // skips the rest of this block but not the steps after it.
                try {
                    presenter.totalItems = result.jsonObject.getInt("combinations_count");

                    if (!result.jsonObject.getString("default_combination_id").equals("")) {
                        presenter.setDefaultCombinationId(
                                result.jsonObject.getLong("default_combination_id"));
                    }
                } catch (JSONException e) {
                    Timber.e(e);
                }
                // When no items remain, the empty state is shown and the product is marked as
                // having no combinations.
                if (presenter.totalItems == 0) {
                    view.showEmpty();
                    presenter.product.getProduct().setHasCombination("0");
                }
                view.setCombinationCount(String.valueOf(presenter.totalItems));
                return;
            }
            // Failures reset the row's loading state at the position captured when the request was
            // sent.
            if (result.jsonObject.optBoolean("false")) {//some error
                view.setItemLoading(this.position);
                return;
            }
            if (result.jsonObject.has("error")) {//some error
                String error = result.jsonObject.optString("error");
                view.setItemLoading(this.position);
                if (error.isEmpty()) {
                    return;
                }
                view.showSnackbar(error);
            }
        }
    }

    /**
     * Fetches one page and passes the reply to the JsonCallback, which is the presenter. While a
     * page after the first loads, a null entry at the end of the list shows as a progress row.
     */
    private static class LoadCombinationsTask
            extends AsyncTask<QueryParams, Void, ErrorInfo> {
        private FilterableView view;
        private JsonCallback adapter;
        private int page;
        private List<Combination> combinations;

        LoadCombinationsTask(FilterableView view, JsonCallback adapter,
                             List<Combination> list, int page) {
            this.view = view;
            this.adapter = adapter;
            this.combinations = list;
            this.page = page;
        }

        /**
         * The view must be a CombinationsFragment. The count shows 0 while loading, and the
         * placeholder is added only for a page after the first on a non-empty list.
         */
        @Override
        protected void onPreExecute() {
            ((CombinationsFragment) view).setCombinationCount("0");
            this.view.stopRefreshing();
            this.view.showProgress();
            this.view.hideEmpty();
            if (combinations.size() > 0 && this.page > 1) {
                combinations.add(null);
                this.view.notifyLoadingRowAdded();
            }

        }

        @Override
        protected ErrorInfo doInBackground(QueryParams... queryParams) {
            ServerConnection connection = new ServerConnection();
            connection.setStoreConfig(MainApp.getInstance().getCurrentConnection());
            connection.setParams(queryParams[0]);
            connection.setStatsEnabled(true);
            return connection.requestModule();
        }

        /**
         * The placeholder is removed first so that onResult appends new entries after the real
         * ones. The reply reaches the callback only if the task was not cancelled, the activity is
         * attached and the view is active. A null, failed or JSON-less reply shows empty, and a
         * failure also shows its message in a toast.
         */
        @Override
        protected void onPostExecute(ErrorInfo result) {
            ((CombinationView) view).setInteractive(false);
            view.hideProgress();
            removePlaceholder();
            if (result == null) {
                view.showEmpty();
                return;
            }
            if (result.hasError()) {
                view.showToastMessage(ConnectionErrorHandler.getInstance()
                        .getErrorMessage(result.errorId));
                view.showEmpty();
                return;
            }

            if (result.jsonObject == null) {
                view.showEmpty();
                return;
            }

            if (!this.isCancelled()) {
                if (((CombinationView) view).getActivity() != null) {
                    if (view.isViewActive()) {
                        view.hideEmpty();
                        adapter.onResult(result.jsonObject);
                    }
                }
            }
        }

        /**
         * A cancelled load still removes its placeholder.
         */
        @Override
        protected void onCancelled(ErrorInfo result) {
            removePlaceholder();
        }

        /**
         * Removes the trailing null only if this page could have added one, using the same page
         * and size conditions plus a null last entry.
         */
        private void removePlaceholder() {
            if (combinations.size() > 0 && page > 1
                    && combinations.get(combinations.size() - 1) == null) {
                combinations.remove(combinations.size() - 1);
                view.notifyLoadingRowRemoved();
            }
        }
    }
}
