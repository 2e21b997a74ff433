/*
 * Shows an order's shipment tracking entries in a list and lets the user open a tracking page,
 * pick a carrier for a bare tracking number, or add a tracking number to the order. bindData fills
 * the list from the order's "order_tracking" array. Tapping an entry leads to showTrackingDialog,
 * which reads the entry and either loads its store URL in a WebView or offers a carrier spinner.
 * Adding a number goes through showScanResultDialog, which can be fed by the barcode scanner
 * through onActivityResult and may first refresh the stored carriers with CarriersLoadTask.
 * shipOrder then sends the result to the store with SaveTrackingTask.
 */
package com.tordabex.orders.trackactions;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.Magento.MobileAssistant.R;
import com.tordabex.MainApp;
import com.tordabex.ModuleVersionChecker;
import com.tordabex.ParentActivity;
import com.tordabex.connection.ErrorInfo;
import com.tordabex.connection.QueryParams;
import com.tordabex.connection.ServerConnection;
import com.tordabex.database.StoreCarrierDao;
import com.tordabex.infocard.BindableFragment;
import com.tordabex.orders.OrderModel;
import com.tordabex.orders.detail.OrderDetailsFragment;
import com.tordabex.orders.detail.tabs.TrackListAdapter;
import com.tordabex.orders.details.tabs.tracking.scanner.ScannerActivity;
import com.tordabex.preferences.PreferenceController;
import com.tordabex.tracking.CarrierItem;
import com.tordabex.tracking.CarrierListDialog;
import com.tordabex.tracking.CarrierRegistry;
import com.tordabex.tracking.CarrierSpinner;
import com.tordabex.util.AppHelper;
import com.tordabex.util.ResponseParser;

import timber.log.Timber;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrackingFragment extends BindableFragment implements FragmentHost, CarrierListDialog.OnCarrierClickListener {
      /**
       * Carrier choices from CarrierRegistry. It is filled only when showTrackingDialog takes its
       * number-only branch, and onCarrierSelected searches it by id.
       */
      ArrayList<CarrierItem> carriers;
      WebView trackingWebView;
      LinearLayout loadingLayout;
      TextView chooseCarrierText;
      LayoutInflater layoutInflater;
      private Toolbar toolbar;
      OrderModel order;
      CarrierSpinner carrierSpinner;
      RecyclerView recyclerView;
      /**
       * Raw "order_tracking" array from the last bindData. It is null when the order has no
       * tracking or after clearTracking. getDateAdded, getCarrierName and getTrackUrl index into
       * it.
       */
      JSONArray trackingArray = null;
      ContextHolder trackingPresenter;

      TrackListAdapter trackingAdapter;
      Resources resources;
      /**
       * Id of the last carrier picked. It is loaded from the "selected_carrier_id" preference in
       * onActivityCreated, saved again in onCarrierSelected, and used to preselect the spinner.
       */
      int selectedCarrierId = 0;
      String selectedCarrierName;

      public TrackingFragment() {
      }

      /**
       * Builds and shows the "add tracking" dialog with number, title, carrier and notify fields.
       * A null code is turned into an empty string, so the number field is always given text.
       */
      final void showScanResultDialog(String code) {
            if (code == null) {
                  code = "";
            }

            Spinner carrierSpinner = null;
            EditText numberET = null;
            EditText titleET = null;
            CheckBox notifyCB = null;
            View view = null;

            try {
                  LayoutInflater li = getActivity().getLayoutInflater();
                  view = li.inflate(R.layout.scan_result_dialog, (ViewGroup) getActivity().findViewById(R.id.scanResultLayout));
                  numberET = (EditText) view.findViewById(R.id.scan_result_number);
                  titleET = (EditText) view.findViewById(R.id.scan_result_title);
                  carrierSpinner = (Spinner) view.findViewById(R.id.spinner_store_carriers);
                  notifyCB = (CheckBox) view.findViewById(R.id.notify_customer);

            } catch (InflateException ex) {
                  numberET = new EditText(getActivity());
                  view = numberET;
                  notifyCB = new CheckBox(getActivity());
                  titleET = numberET;
            }

            final EditText finalTitleET = titleET;
            // Index 0 is the "Custom Value" entry, followed by the stored carriers. values[i] is
            // the display name of carrierItems.get(i), so a spinner position maps straight back to
            // its ContentValues.
            final List<ContentValues> carrierItems = buildCarrierItems();

            final String[] values = new String[carrierItems.size()];

            for (int i = 0; i < carrierItems.size(); i++) {
                  values[i] = carrierItems.get(i).get("name").toString();
            }

            if (carrierSpinner != null) {
                  ArrayAdapter<String> carrierAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, values);
                  carrierAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                  carrierSpinner.setAdapter(carrierAdapter);
            }

            PreferenceController pc = new PreferenceController(context);
            if (carrierSpinner != null) {
                  // The preselected position is stored per connection under
                  // "<connectionId>_selected_carrier_after_scan", so each store keeps its own last
                  // choice.
                  carrierSpinner.setSelection(pc.getInt(MainApp.getInstance().getCurrentConnection().connectionId + "_selected_carrier_after_scan"));
            }

            numberET.setText(code);
            final CheckBox finalNotifyCB = notifyCB;

            final EditText finalNumber = numberET;
            final Spinner finalCarrierSpinner = carrierSpinner;
            if (carrierSpinner != null) {
                  carrierSpinner.setOnItemSelectedListener(new CarrierSpinnerListener(this, finalTitleET));
            }

            AlertDialog.Builder ab = new AlertDialog.Builder(getActivity()).setTitle(resources.getString(R.string.str_tracking))
                  .setView(view).setCancelable(true);

            ab.setPositiveButton(resources.getString(R.string.btn_apply), new SaveCarrierListener(this, finalCarrierSpinner, carrierItems, finalNumber, finalNotifyCB, finalTitleET));
            // The neutral button is wired to DialogCancelListener, so its action is whatever that
            // listener does; the label alone does not start a scan.
            ab.setNeutralButton(resources.getString(R.string.btn_scan_barcode), new DialogCancelListener(this));
            AlertDialog alertDialog = ab.create();
            alertDialog.show();
            alertDialog.setCanceledOnTouchOutside(true);
      }

      /**
       * Returns the carriers stored for the current connection, with a synthetic {code "custom",
       * name "Custom Value"} entry inserted at the front. The list comes fresh from
       * StoreCarrierDao on each call.
       */
      private List<ContentValues> buildCarrierItems() {
            StoreCarrierDao storeCarrierDao = new StoreCarrierDao(context);
            MainApp app = MainApp.getInstance();
            List<ContentValues> carrierItems = storeCarrierDao.getByConnection(app.getCurrentConnection().connectionId);
            ContentValues customCarrier = new ContentValues();
            customCarrier.put("code", "custom");
            customCarrier.put("name", "Custom Value");
            carrierItems.add(0, customCarrier);
            return carrierItems;
      }

      /**
       * Hides the "choose carrier" hint and the WebView and shows the loading layout before
       * loading. What happens after the load is left to PageLoadListener. JavaScript and DOM
       * storage are turned on for the tracking page.
       */
      final void loadTrackingPage(String url) {
            chooseCarrierText.setVisibility(View.INVISIBLE);
            trackingWebView.setVisibility(View.INVISIBLE);
            loadingLayout.setVisibility(View.VISIBLE);
            WebSettings webSettings = trackingWebView.getSettings();
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setUseWideViewPort(true);
            webSettings.setBuiltInZoomControls(true);
            webSettings.setDisplayZoomControls(false);
            webSettings.setJavaScriptEnabled(true);
            webSettings.setDomStorageEnabled(true);
            trackingWebView.loadUrl(url);
            trackingWebView.setWebViewClient(new PageLoadListener(this));
      }

      /**
       * Starts ScannerActivity with request code 32123. In two-pane mode the activity starts it
       * and DASHBOARD_FRAGMENT_TAG is set to "OrderDetailsFragment"; otherwise the parent fragment
       * starts it.
       */
      final void startBarcodeScan() {
            Intent intent = new Intent();
            intent.setClass(getActivity(), ScannerActivity.class);
            MainApp app = MainApp.getInstance();
            // 32123 is the request code checked in onActivityResult
            if (app.isTwoPane()) {
                  ParentActivity.DASHBOARD_FRAGMENT_TAG = "OrderDetailsFragment";
                  getActivity().startActivityForResult(intent, 32123);
            } else {
                  getParentFragment().startActivityForResult(intent, 32123);
            }
      }

      /**
       * Returns the entry's "date_add", or null if the key is absent or the entry cannot be read
       * as an object.
       */
      private String getDateAdded(int position) {
            JSONObject track;
            String res = null;

            try {
                  track = trackingArray.getJSONObject(position);
                  if (track.has("date_add")) {
                        res = track.getString("date_add");
                  }
            } catch (JSONException e) {
                  Timber.e(e);
            }

            return res;
      }

      /**
       * Prefers "carrier_name" and falls back to "title". It returns null if neither key exists.
       */
      private String getCarrierName(int position) {
            JSONObject track;
            String res = null;

            try {
                  track = trackingArray.getJSONObject(position);
                  if (track.has("carrier_name")) {
                        res = track.getString("carrier_name");
                  } else if (track.has("title")) {
                        res = track.getString("title");
                  }
            } catch (JSONException e) {
                  Timber.e(e);
            }

            return res;
      }

      private String getTrackUrl(int position) {
            JSONObject track;
            String res = null;

            try {
                  track = trackingArray.getJSONObject(position);
                  if (track.has("track_url")) {
                        res = track.getString("track_url");
                  }
            } catch (JSONException e) {
                  Timber.e(e);
            }

            return res;
      }

      /**
       * Reads from trackingAdapter rather than trackingArray, so it needs bindData to have built
       * the adapter. Both keys are checked: if an entry has "track_number" and "tracking_number",
       * the latter wins.
       */
      final String getTrackingNumber(int position) {
            JSONObject track = trackingAdapter.getItem(position);
            String res = null;

            if (track.has("track_number")) {
                  try {
                        res = track.getString("track_number");
                  } catch (JSONException e) {
                        Timber.e(e);
                  }
            }
            if (track.has("tracking_number")) {
                  try {
                        res = track.getString("tracking_number");
                  } catch (JSONException e) {
                        Timber.e(e);
                  }
            }
            return res;
      }

      /**
       * Opens the tracking dialog for one list entry. It returns early without a dialog if the
       * module version check fails or the entry has no tracking number.
       */
      final void showTrackingDialog(int position) {
            ModuleVersionChecker mvc = ModuleVersionChecker.getInstance();
            // tracking is only shown when the checker accepts 5003, otherwise it informs the user
            if (!mvc.meetsMinVersion(5003)) {
                  mvc.showRequiresUpdate(activity, context, 5003);
                  return;
            }

            if (layoutInflater == null) {
                  // The inflater is fetched lazily from the activity on first use and then reused.
                  layoutInflater = activity.getLayoutInflater();
            }

            View dialogView = layoutInflater.inflate(R.layout.dialog_tracking, null);
            dialogView.setFocusable(true);
            final EditText hiddenEdit = (EditText) dialogView.findViewById(R.id.hidden_edit);
            hiddenEdit.setFocusable(true);
            carrierSpinner = (CarrierSpinner) dialogView.findViewById(R.id.dialog_tracking_spCarriers);
            loadingLayout = (LinearLayout) dialogView.findViewById(R.id.dialog_tracking_llLoading);
            chooseCarrierText = (TextView) dialogView.findViewById(R.id.dialog_tracking_tvChooseCarrier);
            trackingWebView = (WebView) dialogView.findViewById(R.id.dialog_tracking_wvTracking);
            // Initial focus goes to the hidden_edit view rather than to the spinner or the
            // WebView.
            hiddenEdit.requestFocus();
            final String trackUrl = getTrackUrl(position);
            final String trackingNumber = getTrackingNumber(position);
            final String dateAdded = getDateAdded(position);
            String carrierName = getCarrierName(position);

            // There are three cases. With a non-empty URL and number, the store page loads and the
            // spinner is hidden. With only a number, the user picks a carrier from the spinner.
            // With no number at all, a toast is shown and no dialog is built.
            if (trackUrl != null && trackingNumber != null && trackUrl.length() > 0 && trackingNumber.length() > 0) {
                  carrierSpinner.setVisibility(View.GONE);
                  loadTrackingPage(trackUrl);
            } else if (trackingNumber != null && trackingNumber.length() > 0) {
                  carriers = CarrierRegistry.getCarrierChoices(resources);
                  carrierSpinner.setFragment(this);
                  carrierSpinner.setTrackingCode(trackingNumber);
                  carrierSpinner.setCarrier(carrierName);
                  carrierSpinner.setFragmentManager(getFragmentManager());
                  CarrierAdapter carrierAdapter = new CarrierAdapter(context, android.R.layout.simple_spinner_dropdown_item, carriers);
                  carrierSpinner.setAdapter(carrierAdapter);
                  // CarrierSelectedListener receives the tracking number and date, so picking a
                  // spinner item works from those values.
                  carrierSpinner.setOnItemSelectedListener(new CarrierSelectedListener(this, trackingNumber, dateAdded));
                  int carrierCount = carriers.size();
                  // Preselects the spinner item whose id equals selectedCarrierId. If none matches
                  // (for example, id 0 with no carrier of that id), the spinner keeps its default
                  // position.
                  for (int i = 0; i < carrierCount; i++) {
                        if (carriers.get(i).getId() == selectedCarrierId) {
                              carrierSpinner.setSelection(i);
                              break;
                        }
                  }
            } else {
                  showToast(resources.getString(R.string.track_url_emtpy));
                  return;
            }

            View dialogTitleView = layoutInflater.inflate(R.layout.dialog_tracking_title, null);
            TextView tvTitle = (TextView) dialogTitleView.findViewById(R.id.tvTitle);
            tvTitle.setText(R.string.str_track_order);

            TextView tvSubtitleName = (TextView) dialogTitleView.findViewById(R.id.tvSubtitleName);
            TextView tvSubtitleValue = (TextView) dialogTitleView.findViewById(R.id.tvSubtitleValue);

            // trackingNumber is non-null here, because both surviving branches above required it.
            // This condition repeats the first-branch test, so the URL subtitle appears only when
            // the page was loaded.
            if (trackUrl != null && trackUrl.length() > 0 && trackingNumber.length() > 0) {
                  tvSubtitleName.setText(resources.getString(R.string.track_url_from_store) + ":");
                  tvSubtitleValue.setText(trackUrl);
                  RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                  layoutParams.addRule(RelativeLayout.BELOW, R.id.tvSubtitleName);
                  // Converts 9 dp to pixels, rounding to nearest. At density 2.0 that is 9 * 2.0 +
                  // 0.5 = 18.5, truncated to 18 px of right margin.
                  layoutParams.setMargins(0, 0, (int) (9 * resources.getDisplayMetrics().density + 0.5f), 0);
                  tvSubtitleValue.setLayoutParams(layoutParams);

                  RelativeLayout rlTitleContainer = (RelativeLayout) dialogTitleView.findViewById(R.id.rlTitleContainer);

                  rlTitleContainer.setOnClickListener(new TrackNumberClickListener(this, trackUrl));
            } else {
                  tvSubtitleName.setText(resources.getString(R.string.str_tracking_number) + ": ");
                  tvSubtitleValue.setText(trackingNumber);

                  // Without a store URL, the subtitle shows the number and clicking it hands the
                  // number to CopyCodeClickListener.
                  tvSubtitleValue.setOnClickListener(new CopyCodeClickListener(this, trackingNumber));
            }

            final Dialog dialog = new AlertDialog.Builder(activity).setView(dialogView).setCustomTitle(dialogTitleView).create();

            try {
                  // A failing show() is only logged, and the window sizing below still runs on the
                  // created dialog.
                  dialog.show();
            } catch (Exception e) {
                  Timber.e(e);
            }

            // The window attributes are copied and widened after show(), so the dialog spans the
            // full width while its height follows its content.
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            Window window = dialog.getWindow();
            lp.copyFrom(window.getAttributes());
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
      }

      /**
       * Drops the tracking data and detaches the list adapter. trackingAdapter itself is kept
       * until the next bindData replaces it.
       */
      public void clearTracking() {
            trackingArray = null;
            if (recyclerView != null) {
                  recyclerView.setAdapter(null);
            }
      }

      public String getSelectedCarrierName() {
            return selectedCarrierName;
      }

      @Override
      public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);

            // context is inherited from BindableFragment. resources must be set here before any
            // dialog, toast text or task below uses it.
            resources = context.getResources();

            PreferenceController pc = new PreferenceController(context);

            selectedCarrierId = pc.getIntOrDefault("selected_carrier_id", 0);
      }

      @Override
      public void onActivityResult(int requestCode, int resultCode, Intent intent) {
            // Only a successful scan with the code 32123 from startBarcodeScan is handled. A
            // missing "barcode" extra reaches showScanResultDialog as null, which treats it as an
            // empty code.
            if (resultCode == Activity.RESULT_OK && requestCode == 32123) {
                  String barcode = intent.getStringExtra("barcode");
                  showScanResultDialog(barcode);
            }
      }

      @Override
      public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setHasOptionsMenu(true);
            // Registers itself on the parent OrderDetailsFragment through its trackingPage field,
            // but only when nested in that parent type.
            if (getParentFragment() instanceof OrderDetailsFragment) {
                  OrderDetailsFragment parent = (OrderDetailsFragment) getParentFragment();
                  parent.trackingPage = this;
            }
      }

      @Override
      public void onCreateOptionsMenu(Menu menu, final MenuInflater inflater) {
            // The supplied menu is replaced by the toolbar's menu, so setToolbar must have been
            // called before the options menu is created.
            menu = toolbar.getMenu();
            inflater.inflate(R.menu.details_menu, menu);
            MenuItem refreshItem = menu.findItem(R.id.refresh_list);
            refreshItem.setVisible(false);
            MenuItem addCodeItem = menu.findItem(R.id.add_track_code);
            addCodeItem.setVisible(true);
            MainApp app = MainApp.getInstance();
            if (app.isTwoPane()) {
                  // In two-pane mode the add icon is tinted gray600.
                  addCodeItem.getIcon().setColorFilter(ContextCompat.getColor(context, R.color.gray600), PorterDuff.Mode.SRC_IN);
            }


            // If carriers were already fetched today for this connection, the dialog opens at
            // once; otherwise CarriersLoadTask fetches them first and opens the dialog itself. The
            // preference key matches the one CarriersLoadTask writes,
            // "last_store_carrier_check_<connectionId>".
            addCodeItem.setOnMenuItemClickListener(item -> {
                  AppHelper appHelper = AppHelper.getInstance();
                  String prefKey = "last_store_carrier_check_" + MainApp.getInstance().getCurrentConnection().connectionId;
                  if (appHelper.isDateSavedToday(prefKey)) {
                        showScanResultDialog("");
                  } else {
                        new CarriersLoadTask("").execute();
                  }
                  return true;
            });
      }

      @Override
      public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            rootView = inflater.inflate(R.layout.items_tab_fragment, container, false);
            emptyView = (TextView) rootView.findViewById(R.id.empty_view);
            // A new ResourceHelper bound to this fragment is created with each view.
            trackingPresenter = new ResourceHelper(this);

            return rootView;
      }

      /**
       * data must be a JSONObject. Without an "order_info" object it shows the status view and
       * stops, leaving the list untouched.
       */
      @Override
      protected void bindData(Object data) {
            JSONObject orderInfo = (JSONObject) data;

            JSONObject jsonObject = null;

            try {
                  jsonObject = orderInfo.getJSONObject("order_info");
            } catch (JSONException e) {
                  Timber.e(e);
            }

            if (jsonObject == null) {
                  setStatusVisible(true);
                  return;
            } else {
                  setStatusVisible(false);
            }

            try {
                  if (orderInfo.has("order_tracking")) {
                        trackingArray = orderInfo.getJSONArray("order_tracking");
                  } else {
                        trackingArray = null;
                  }
            } catch (JSONException e) {
                  Timber.e(e);
            }

            recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity().getBaseContext());
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setHasFixedSize(true);

            // A null or empty tracking array shows the status view. Otherwise a new
            // TrackListAdapter is built over the array, with this fragment as its host.
            if (trackingArray == null || trackingArray != null && trackingArray.length() <= 0) {
                  setStatusVisible(true);
            } else {
                  setStatusVisible(false);
                  trackingAdapter = new TrackListAdapter(context, trackingArray, this);
                  recyclerView.setAdapter(trackingAdapter);
            }
      }

      public void setToolbar(Toolbar toolbar) {
            this.toolbar = toolbar;
      }

      /**
       * Saves the chosen id to preferences, records the name for getSelectedCarrierName, and moves
       * the spinner to the matching item. It relies on carriers and carrierSpinner having been set
       * by showTrackingDialog.
       */
      @Override
      public void onCarrierSelected(int id, String carrierName) {
            this.selectedCarrierId = id;
            PreferenceController pc = new PreferenceController(context);
            pc.setInt("selected_carrier_id", this.selectedCarrierId);
            this.selectedCarrierName = carrierName;
            int carrierCount = carriers.size();
            for (int i = 0; i < carrierCount; i++) {
                  if (carriers.get(i).getId() == id) {
                        carrierSpinner.setSelection(i);
                        break;
                  }
            }
      }

      /**
       * The popup's "edit_track_number" item is always hidden. Item clicks go to
       * TrackMenuItemListener with this position, and dismissal goes to MenuDismissListener.
       */
      public void showTrackItemMenu(View view, final int position) {
            PopupMenu popupMenu = new PopupMenu(context, view);
            popupMenu.setOnDismissListener(new MenuDismissListener(this));
            popupMenu.inflate(R.menu.track_item_popup_menu);
            popupMenu.getMenu().findItem(R.id.edit_track_number).setVisible(false);
            popupMenu.setOnMenuItemClickListener(new TrackMenuItemListener(this, position));
            popupMenu.show();
      }

      public void setOrder(OrderModel order) {
            this.order = order;
      }

      /**
       * Builds a "ship_order" request for the current order, so setOrder must have been called
       * first. tracking_title and carrier_code are sent only when non-null, and is_mail=1 only
       * when the email box was ticked.
       */
      final void shipOrder(String carrierCode, String carrierName, String trackingNumber, boolean sendEmailChecked) {
            QueryParams request = new QueryParams();
            request.put("call_function", "ship_order");
            if (carrierName != null) {
                  request.put("tracking_title", carrierName);
            }
            if (carrierCode != null) {
                  request.put("carrier_code", carrierCode);
            }
            request.put("order_id", order.getId_order());
            request.put("tracking_number", trackingNumber);
            if (sendEmailChecked) {
                  request.put("is_mail", "1");
            }
            new SaveTrackingTask().execute(request);
      }

      /**
       * Sends one ship_order request in the background and reports the outcome in toasts. A
       * progress dialog is shown while it runs.
       */
      private class SaveTrackingTask extends AsyncTask<QueryParams, Void, ErrorInfo> {
            ProgressDialog progressDialog;

            @Override
            protected ErrorInfo doInBackground(QueryParams... params) {
                  ServerConnection connection = new ServerConnection(activity);
                  connection.setStoreConfig(MainApp.getInstance().getCurrentConnection());
                  connection.setParams(params[0]);
                  // Retries are turned off for this request.
                  connection.disableRetry();
                  connection.setStatsEnabled(true);
                  ErrorInfo errorInfo = connection.requestModule();
                  // The connection returned with the response replaces the app's current
                  // connection.
                  MainApp.getInstance().setCurrentConnection(errorInfo.connection);
                  return errorInfo;
            }

            @Override
            protected void onCancelled() {
                  super.onCancelled();
                  if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                  }
            }

            @Override
            protected void onPreExecute() {
                  progressDialog = new ProgressDialog(context);
                  progressDialog.setMessage(resources.getString(R.string.wg_loading));
                  progressDialog.show();
            }

            @Override
            protected void onPostExecute(ErrorInfo errorInfo) {
                  // Results are dropped if the fragment is no longer attached, since showToast and
                  // resources need it.
                  if (getActivity() == null || !isAdded()) {
                        return;
                  }
                  if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                  }

                  // no message is shown for this status code
                  if (errorInfo.errorId == 1555578) {
                        return;
                  }

                  JSONObject jsonObject = errorInfo.jsonObject;

                  if (jsonObject == null) {
                        showToast(resources.getString(R.string.err_saving_tracking_number_try));
                        return;
                  }

                  try {

                        // Success requires "success" to equal the string "true". Otherwise the
                        // server's non-empty "error" text is shown, or a generic failure message.
                        if (errorInfo.jsonObject.has("success") && errorInfo.jsonObject.getString("success").equals("true")) {
                              showToast(resources.getString(R.string.saving_tracking_number_success));
                        } else {
                              if (errorInfo.jsonObject.has("error") && errorInfo.jsonObject.getString("error").length() > 0) {
                                    showToast(errorInfo.jsonObject.getString("error"));
                              } else {
                                    showToast(resources.getString(R.string.err_saving_tracking_number));
                              }
                        }

                        // A non-empty "mail_sent_error" adds a second toast with the code. For
                        // example, "206" gives "<email error text> 206: <check SMTP settings>";
                        // codes other than 205 to 208 show only the code.
                        if (errorInfo.jsonObject.has("mail_sent_error") && errorInfo.jsonObject.getString("mail_sent_error").length() > 0) {
                              String errorCode = errorInfo.jsonObject.getString("mail_sent_error");

                              String toastText = resources.getString(R.string.email_sending_error) + " " + errorCode;

                              if (errorCode.equals("205")) {
                                    toastText += ": " + resources.getString(R.string.err_invalid_server_port) + " " + resources.getString(R.string.err_check_smtp_settings);
                              } else if (errorCode.equals("206")) {
                                    toastText += ": " + resources.getString(R.string.err_check_smtp_settings);
                              } else if (errorCode.equals("207")) {
                                    toastText += ": " + resources.getString(R.string.unknown_php_mail_error);
                              } else if (errorCode.equals("208")) {
                                    toastText += ": " + resources.getString(R.string.err_check_smtp_settings);
                              }
                              showToast(toastText);
                        }
                  } catch (JSONException e) {
                        Timber.e(e);
                  }
            }
      }

      /**
       * Fetches the store's carrier list, replaces the copy stored for the current connection, and
       * then opens the add-tracking dialog with the given barcode.
       */
      class CarriersLoadTask extends AsyncTask<Void, Void, JSONArray> {
            ProgressDialog progressDialog;
            /**
             * The request is filled in onPreExecute, which runs before doInBackground reads it.
             */
            QueryParams request = new QueryParams();
            String barcode;

            public CarriersLoadTask(String barcode) {
                  this.barcode = barcode;
            }

            @Override
            protected JSONArray doInBackground(Void... params) {
                  ServerConnection connection = new ServerConnection(activity);
                  connection.setStoreConfig(MainApp.getInstance().getCurrentConnection());
                  connection.setParams(request);
                  connection.setStatsEnabled(true);
                  ErrorInfo errorInfo = connection.requestModule();
                  MainApp.getInstance().setCurrentConnection(errorInfo.connection);
                  // A null result from ResponseParser makes onPostExecute stop quietly.
                  return ResponseParser.parseJsonArray(errorInfo);
            }

            @Override
            protected void onCancelled() {
                  super.onCancelled();
                  if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                  }
            }

            @Override
            protected void onPreExecute() {
                  request.put("call_function", "get_carriers");
                  progressDialog = new ProgressDialog(context);
                  progressDialog.setMessage(resources.getString(R.string.wg_loading));
                  progressDialog.show();
            }

            @Override
            protected void onPostExecute(JSONArray result) {
                  if (getActivity() == null || !isAdded()) {
                        return;
                  }
                  if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                  }

                  Calendar c = Calendar.getInstance();
                  c.setTime(new Date());
                  // The current time in epoch milliseconds, saved as the date of this carrier
                  // check.
                  long time = c.getTimeInMillis();

                  if (result == null) {
                        return;
                  }

                  // An empty list stores nothing and shows no dialog. The check date is not saved
                  // either, so the next tap fetches again.
                  if (result.length() > 0) {
                        PreferenceController pc = new PreferenceController(context);
                        pc.setLong("last_store_carrier_check_" + MainApp.getInstance().getCurrentConnection().connectionId, time);

                        JSONObject carrierObject;
                        List<ContentValues> carriers = new ArrayList<>();
                        // Each entry maps "code" to code and "label" to name, tagged with the
                        // connection id. Entries missing either key are logged and skipped.
                        for (int i = 0; i < result.length(); i++) {
                              try {
                                    carrierObject = result.getJSONObject(i);
                                    ContentValues carrier = new ContentValues();
                                    carrier.put("conn_id", MainApp.getInstance().getCurrentConnection().connectionId);
                                    carrier.put("code", carrierObject.getString("code"));
                                    carrier.put("name", carrierObject.getString("label"));
                                    carriers.add(carrier);
                              } catch (JSONException e) {
                                    Timber.e(e);
                              }
                        }
                        StoreCarrierDao storeCarrierDao = new StoreCarrierDao(context);
                        // Old carriers for this connection are deleted before inserting, so the
                        // stored list is replaced rather than appended to.
                        storeCarrierDao.deleteByConnection(MainApp.getInstance().getCurrentConnection().connectionId);
                        storeCarrierDao.insertAll(carriers);

                        showScanResultDialog(barcode);
                  }
            }
      }

      /**
       * Plain ArrayAdapter over CarrierItem, so each spinner row shows the item's toString() text.
       */
      private class CarrierAdapter extends ArrayAdapter<CarrierItem> {

            public CarrierAdapter(Context context, int textViewResourceId, ArrayList<CarrierItem> items) {
                  super(context, textViewResourceId, items);
            }
      }
}
