/*
 * Shows one order and lets the user run actions on it. The fragment holds the OrderModel and hands
 * it to an OrderPresenter, which is created in onViewCreated. It exposes setters for the header
 * and show and refresh methods for each tab. Tapping the edit-status container reaches
 * showActionsMenu through EditStatusClickListener. StatusActionTask posts a confirmed action and
 * reloads the presenter on success. onOrderLoaded receives status changes from OrderStatusDialog
 * and pushes them to the header and the presenter. The order survives recreation under the "item"
 * key of the saved state.
 */
package com.tordabex.orders.detail;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.Magento.MobileAssistant.R;
import com.tordabex.MainApp;
import com.tordabex.ModuleVersionChecker;
import com.tordabex.OnePaneActivity;
import com.tordabex.TwoPaneActivity;
import com.tordabex.abandoned_carts.details.CartTabsAdapter;
import com.tordabex.activity.RequestPermissionPinCompatActivity;
import com.tordabex.base.OrderCallback;
import com.tordabex.base.detail.DetailFragment;
import com.tordabex.connection.ErrorInfo;
import com.tordabex.connection.QueryParams;
import com.tordabex.connection.ServerConnection;
import com.tordabex.query.QueryOptions;
import com.tordabex.orders.OrderModel;
import com.tordabex.orders.OrderStatusDialog;
import com.tordabex.orders.detail.tabs.OrderCommentsFragment;
import com.tordabex.orders.detail.tabs.OrderInfoFragment;
import com.tordabex.orders.detail.tabs.PagedOrderProductsFragment;
import com.tordabex.orders.trackactions.TrackingFragment;
import com.tordabex.util.AppHelper;

import com.tordabex.util.OrderActions;
import com.tordabex.util.ResponseParser;

import timber.log.Timber;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Order detail screen: header values, product, info, tracking and history tabs, and the order actions menu
 * that posts actions to the server.
 */
public class OrderDetailsFragment extends DetailFragment implements OrderDetailsCallbacks, OrderCallback {

    private TabLayout tabLayout;
    private CartTabsAdapter pagerAdapter;
    private TextView statusValue;
    private TextView dateValue;
    private TextView totalValue;
    private TextView statusTextView;
    private TextView idValue;
    private FloatingActionButton fab;
    private View editStatusContainer;

    private ViewPager viewPager;
    /**
     * The four tab pages are created together with the fragment and reused. initTabs adds them,
     * and the public show and refresh methods forward to them.
     */
    public PagedOrderProductsFragment productsPage = new PagedOrderProductsFragment();
    public OrderInfoFragment infoPage = new OrderInfoFragment();
    public OrderCommentsFragment historyPage = new OrderCommentsFragment();
    public TrackingFragment trackingPage = new TrackingFragment();

    /**
     * onOrderLoaded updates statusTextView only while this field is non-null.
     */
    private AlertDialog actionsDialog;
    protected OrderModel order;
    /**
     * Non-null only while a popup built by showActionsMenu is live. Dismissing it or clicking an
     * item resets it, so the next tap rebuilds the menu from the presenter's current actions.
     */
    PopupMenu actionsMenu;
    /**
     * Set to true after any action the server reports as successful.
     */
    boolean statusChanged;
    private View.OnClickListener clickListener = new EditStatusClickListener(this);

    /**
     * Maps the five known action codes to a localized verb followed by the localized word for
     * order; any other code is shown as it is. For example, "ship" gives the ship string plus the
     * order string, while an unknown "refund" stays "refund".
     */
    private String getActionTitle(String code) {
        Resources res = getActivity().getResources();
        int resourceId = 0;
        switch (code) {
            case "cancel":
                resourceId = R.string.order_act_cancel;
                break;
            case "hold":
                resourceId = R.string.order_act_hold;
                break;
            case "unhold":
                resourceId = R.string.order_act_unhold;
                break;
            case "invoice":
                resourceId = R.string.order_act_invoice;
                break;
            case "ship":
                resourceId = R.string.order_act_ship;
                break;
        }
        return resourceId > 0 ? res.getString(resourceId) + " " + res.getString(R.string.str_order) : code;
    }

    private void initFab() {
        fab.setImageResource(R.drawable.ic_action_order_product_list_pickup);
        fab.setVisibility(View.VISIBLE);
        fab.setOnClickListener(view -> {
            // Below the required module version, a tap only shows an update prompt and opens
            // nothing.
            if (!ModuleVersionChecker.getInstance().meetsMinVersion(5007)) {
                ModuleVersionChecker.getInstance().showRequiresUpdate(getActivity(), getActivity(), 5007);
            } else {
                // The host activity type is assumed from the pane mode; a different host makes
                // the cast fail.
                if (MainApp.getInstance().isTwoPane()) {
                    ((TwoPaneActivity) getActivity()).openFragment(7, order);
                } else {
                    // The pickup screen is a different class with the same simple name, from the
                    // orders.details package, bound to the same order.
                    com.tordabex.orders.details.OrderDetailsFragment pickupFragment = new com.tordabex.orders.details.OrderDetailsFragment();
                    pickupFragment.bindData(order);
                    ((OnePaneActivity) getActivity()).showFragment("order_products_list_pickup", pickupFragment);
                }
            }
        });
    }

    /**
     * Adds the pages in the order products, info, tracking, history, and that order fixes each
     * page's tab position. The tracking page receives the order and the toolbar before it is
     * added.
     */
    private void initTabs() {
        pagerAdapter = new CartTabsAdapter(getChildFragmentManager(), getActivity(), tabLayout);

        pagerAdapter.addTab(productsPage, R.string.title_products, null);
        pagerAdapter.addTab(infoPage, R.string.str_main_info, null);
        trackingPage.setOrder(order);
        trackingPage.setToolbar(toolbar);
        pagerAdapter.addTab(trackingPage, R.string.str_tracking, null);
        pagerAdapter.addTab(historyPage, R.string.str_history, null);

        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new DetailsPageChangeListener(this));
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        // setupWithViewPager rebuilds the tabs from the adapter, so the custom tab views are
        // applied only after it, in the loop below.
        tabLayout.setupWithViewPager(viewPager);
        int tabCount = tabLayout.getTabCount();
        // Keeps every tab alive: with 4 tabs, a limit of 3 keeps all pages in memory.
        viewPager.setOffscreenPageLimit(tabCount - 1);
        for (int i = 0; i < tabCount; i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                tab.setCustomView(pagerAdapter.createTabView(i));
            }
        }
    }

    @Override
    public void invalidateMenu() {
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.invalidateOptionsMenu();
    }

    /**
     * One JSON object feeds both the info page and the history page.
     */
    public void showInfo(JSONObject jsonObject) {
        infoPage.setData(jsonObject);
        historyPage.setData(jsonObject);
    }

    public void refreshHistoryPage() {
        historyPage.clearComments();
    }

    public void showTracking(JSONObject jsonObject) {
        trackingPage.setData(jsonObject);
    }

    public void setDateText(String date) {
        this.dateValue.setText(date);
    }

    public void refreshProductsPage() {
        productsPage.resetPaging();
    }

    /**
     * Writes the given text into the customerName view inherited from the base class.
     */
    public void setTitleText(String status) {
        customerName.setText(status);
    }

    public void refreshTrackingPage() {
        trackingPage.clearTracking();
    }

    public void setIdText(String id) {
        this.idValue.setText(id);
    }

    public OrderModel getOrder() {
        return order;
    }

    public void hideEditStatus() {
        editStatusContainer.setVisibility(View.GONE);
    }

    public void showEditStatus() {
        editStatusContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes through the default handling first and is then forwarded to the
        // tracking page.
        Timber.d("OrderDetailsPage - requestCode: " + requestCode + " resultCode: " + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        if (trackingPage != null) {
            trackingPage.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the order saved under "item"; on a fresh start, order stays as bindData set it.
        if (savedInstanceState != null) {
            order = savedInstanceState.getParcelable("item");
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Builds the menu on the fragment's own toolbar rather than the passed menu, clearing it
        // first so that repeated calls do not duplicate items.
        final Menu toolbarMenu = toolbar.getMenu();
        toolbarMenu.clear();
        inflater.inflate(R.menu.details_menu, toolbarMenu);
        // The PDF invoice items come from OrderActions and are added only when the presenter
        // reports a PDF invoice.
        if (((OrderPresenter) presenter).isPdfInvoice()) {
            OrderActions.getInstance().addMenuItems(toolbarMenu, context);
        }
        toolbar.setOnMenuItemClickListener(item -> {
            switch (item.getItemId()) {
                case R.id.refresh_list:
                    presenter.loadData();
                    return true;
                // The two literal ids trigger the presenter's status-colour step and the host's
                // permission request; the latter casts the host to
                // RequestPermissionPinCompatActivity.
                case 134343434:
                    ((OrderPresenter) presenter).applyStatusColor();
                    return true;
                case 143434343:
                    ((RequestPermissionPinCompatActivity)getActivity()).requestPermission();
                    return true;
                default:
                    // Unknown ids return false, leaving them unhandled by this listener.
                    return false;
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_order_details, container, false);
        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        tabLayout = (TabLayout) rootView.findViewById(R.id.tab_layout);
        statusValue = (TextView) rootView.findViewById(R.id.value_status);
        dateValue = (TextView) rootView.findViewById(R.id.date_value);
        totalValue = (TextView) rootView.findViewById(R.id.total_value);
        idValue = (TextView) rootView.findViewById(R.id.title_id);
        fab = (FloatingActionButton) rootView.findViewById(R.id.fab);
        editStatusContainer = rootView.findViewById(R.id.container_edit_status);
        // Taps on the container go to EditStatusClickListener, which opens the actions popup.
        editStatusContainer.setOnClickListener(clickListener);
        super.onCreateView(inflater, container, savedInstanceState);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (viewPager != null)
            viewPager.clearOnPageChangeListeners();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        getActivity().onBackPressed();
        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with onCreate, which reads the same "item" key back.
        outState.putParcelable("item", order);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The presenter is created and given the order before super.onViewCreated runs, so it
        // already holds the order at that point.
        presenter = new OrderPresenter(this);
        ((OrderPresenter) presenter).setOrder(order);
        // Hidden first; initFab then makes it visible and attaches its click handler.
        fab.setVisibility(View.GONE);
        super.onViewCreated(view, savedInstanceState);
        initFab();
        initTabs();
    }

    public void setTotalText(String totalCost) {
        // The total arrives as HTML and is parsed before display.
        totalValue.setText(ResponseParser.parseHtml(totalCost));
    }

    public void refreshInfoPage() {
        infoPage.clearCards();
    }

    public void showStatusDialog(String orderId, int color) {
        OrderStatusDialog orderStatusDialog = new OrderStatusDialog();
        orderStatusDialog.setOrder(order);
        // Opens OrderStatusDialog for this fragment's order, using the support fragment manager of
        // the inherited activity field, which is cast to FragmentActivity.
        orderStatusDialog.show(((FragmentActivity) activity).getSupportFragmentManager(), null);
    }

    @Override
    public void bindData(Object data) {
        order = (OrderModel) data;
        if (presenter != null) {
            ((OrderPresenter) presenter).setOrder(order);
        }
        if (trackingPage != null) {
            trackingPage.setOrder(order);
        }
    }

    @Override
    public void onOrderLoaded(OrderModel order) {
        // Ignores updates for any other order. For a match, it colours the header from the new
        // status code, with black as the fallback, and forwards the name and code to the
        // presenter.
        if (order.getOrderId() == this.order.getOrderId()) {
            int color = AppHelper.getColor(order.getStatus_code(), Color.BLACK);
            setStatus(order.getOrd_status(), color);
            if (actionsDialog != null) {
                statusTextView.setText(order.getOrd_status());
                statusTextView.setTextColor(color);
            }
            ((OrderPresenter) presenter).updateStatus(order.getOrd_status(), order.getStatus_code());
        }
    }

    /**
     * An empty array shows nothing. A popup is built only when none exists; each item's id and
     * order equal its index in actions, and the click handler uses that index to read the action
     * code back.
     */
    void showActionsMenu(@NonNull final JSONArray actions, @NonNull View anchor) {
        if (actions.length() <= 0) {
            return;
        }
        if (actionsMenu == null) {
            actionsMenu = new PopupMenu(getActivity(), anchor);
            for (int i = 0; i < actions.length(); i++) {
                try {
                    String action = actions.get(i).toString();
                    String strAction = getActionTitle(action);
                    // For example, actions ["hold","ship"] give items 0 and 1 titled from
                    // getActionTitle, and tapping item 1 reads "ship".
                    actionsMenu.getMenu().add(Menu.NONE, i, i, strAction);
                } catch (JSONException e) {
                    Timber.e(e);
                }
            }
            actionsMenu.setOnDismissListener(menu -> actionsMenu = null);
            actionsMenu.setOnMenuItemClickListener(item -> {
                int itemId = item.getItemId();
                String action = null;
                try {
                    action = actions.get(itemId).toString();
                } catch (JSONException e) {
                    Timber.e(e);
                }
                if (action != null) {
                    // The confirmation text is the localized question followed by the item title
                    // in lower case and a question mark.
                    String strAlert = getActivity().getResources().getString(R.string.msg_are_you_shure) + " " + item.getTitle().toString().toLowerCase() + "?";
                    android.app.AlertDialog.Builder builder;
                    builder = new android.app.AlertDialog.Builder(getActivity());
                    builder.setTitle(getResources().getString(R.string.str_confirmation));
                    builder.setMessage(strAlert);
                    builder.setCancelable(true);
                    // action is reassigned inside the try, so it is not effectively final; the
                    // lambda needs this final copy.
                    final String actionName = action;
                    builder.setPositiveButton(getResources().getString(R.string.positive_button),
                            (dialog, which) -> {
                                QueryParams params = new QueryParams();
                                params.put("call_function", "set_order_action");
                                params.put("order_id", order.getId_order());
                                params.put("action", actionName);
                                // Only the call function, order_id and action are sent;
                                // StatusActionTask handles the server's answer.
                                runAction(params);
                            });
                    builder.setCancelable(true);
                    builder.show();
                }
                // Cleared after any item click, so the next tap builds a new popup.
                actionsMenu = null;
                return true;
            });
        }
        actionsMenu.show();
    }

    public void runAction(QueryParams queryParams) {
        // Runs the request off the UI thread; the task uses only the first QueryParams it
        // receives.
        new StatusActionTask().execute(queryParams);
    }

    /**
     * In two-pane mode only the text is coloured; otherwise text is white on a status-coloured
     * background, with black meaning no background.
     */
    public void setStatus(String status, int color) {
        statusValue.setText(status);
        if (MainApp.getInstance().isTwoPane()) {
            statusValue.setTextColor(color);
        } else {
            statusValue.setTextColor(Color.WHITE);
            if (color != Color.BLACK)
                statusValue.setBackgroundColor(color);
        }
    }

    public void updateTab(int position, int value) {
        // Does nothing until initTabs has created the adapter.
        if (pagerAdapter != null) {
            pagerAdapter.setTabCount(position, value);
        }
    }

    public void updateStatuses(JSONArray factUnshippedList, OrderModel order) {
        // Hands the unshipped product list and this fragment's stored order to the products page.
        productsPage.setData(factUnshippedList);
        productsPage.setOrder(this.order);
    }

    public void onActionResult(QueryOptions options) {
        ((OrderPresenter) presenter).onOrderUpdated(options);
    }

    /**
     * Posts one order action behind a progress dialog. On success it sets statusChanged, shows a
     * toast and reloads through the presenter; on a server error string it shows that string
     * instead.
     */
    private class StatusActionTask extends AsyncTask<QueryParams, Void, ErrorInfo> {
        ProgressDialog progressDialog;

        @Override
        protected ErrorInfo doInBackground(QueryParams... params) {
            ServerConnection connection = new ServerConnection(getActivity());
            connection.setStoreConfig(MainApp.getInstance().getCurrentConnection());
            connection.setParams(params[0]);
            connection.setStatsEnabled(true);
            ErrorInfo error = connection.requestModule();
            // The connection returned in the result replaces the app's current connection, even
            // when the request failed.
            MainApp.getInstance().setCurrentConnection(error.connection);
            return error;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // The progress dialog is closed here as well, because onPostExecute does not run after
            // a cancel.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage(getResources().getString(R.string.wg_loading));
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(ErrorInfo error) {
            // Returns before any UI work when the fragment is detached, since the code below needs
            // its activity and resources.
            if (getActivity() == null || !isAdded()) {
                return;
            }
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // A result with this specific errorId ends the task silently.
            if (error.errorId == 1555578) {
                return;
            }
            JSONObject responseObject = error.jsonObject;
            if (responseObject != null) {
                try {
                    if (responseObject.has("success")) {
                        OrderDetailsFragment.this.statusChanged = true;
                        showToastMessage(getActivity().getResources().getString(R.string.msg_operation_completed));
                        presenter.loadData();
                    } else if (error.jsonObject.has("error")) {
                        String errorString = error.jsonObject.getString("error");
                        if (!errorString.isEmpty()) {
                            showToastMessage(errorString);
                        }
                    }
                } catch (JSONException e) {
                    Timber.e(e);
                }
            } else {
                // A null body shows the generic error toast only when ErrorInfo reports no error
                // of its own.
                if (!error.hasError()) {
                    showToastMessage(getActivity().getResources().getString(R.string.err_operation_error));
                }
            }
        }
    }
}
