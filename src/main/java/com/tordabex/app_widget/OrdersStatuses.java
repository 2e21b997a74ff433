/*
 * Lists the store's order statuses as check boxes and saves the checked ones into the widget's
 * preferences. onCreate reads the connection and widget ids from the intent and wires the buttons.
 * loadStatuses starts LoadStatusesTask, whose onPostExecute hands the JSON array to showStatuses,
 * which parses it against the saved selection and fills the list through StatusAdapter. Clicks on
 * boxes or rows flip flags on the shared StatusItem objects, and saveSelection later reads those
 * flags back from the statuses list.
 */
package com.tordabex.app_widget;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.Magento.MobileAssistant.R;
import com.tordabex.MainApp;
import com.tordabex.connection.QueryParams;
import com.tordabex.connection.ServerConnection;
import com.tordabex.database.StoreDao;
import com.tordabex.util.AppHelper;
import timber.log.Timber;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrdersStatuses extends AppCompatActivity {
    Context context;
    Intent intent;
    TextView notFoundView;
    TextView notFoundViewAlt;

    /**
     * Id of the store connection whose statuses are shown; it also suffixes the preference keys
     * that saveSelection writes.
     */
    int connectionConfig = 0;
    int widgetId = 0;


    private StatusAdapter adapter = null;
    private SharedPreferences prefs = null;
    boolean fromEditPref = false;

    /**
     * The adapter's list holds these same StatusItem objects, so flag changes made through list
     * clicks are visible here.
     */
    ArrayList<StatusItem> statuses = null;

    public View.OnClickListener refreshListener = new RefreshClickListener(this);

    private View.OnClickListener saveListener = new SaveClickListener(this);
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        this.context = this;
        AppHelper.getInstance().applyLanguage();
        setContentView(R.layout.order_statuses);
        AppHelper.getInstance().applyLanguage();
        this.intent = this.getIntent();
        this.connectionConfig = this.intent.getIntExtra("connection_config",0);
        this.widgetId = this.intent.getIntExtra("widgetId", 0);
        // Each widget has its own preference file, named Widget_Prefs_ plus its id, for example
        // Widget_Prefs_7.
        this.prefs = context.getSharedPreferences("Widget_Prefs_" + Integer.toString(widgetId), Context.MODE_PRIVATE);

        this.notFoundView = (TextView)findViewById(R.id.textNotFound);
        this.notFoundViewAlt = (TextView)findViewById(R.id.textNotFound2);

        if(this.intent.getBooleanExtra("from_edit_pref", false)) {
            this.fromEditPref = true;
        }

        Button btnRefresh = (Button)findViewById(R.id.btnRefreshStatuses);
        btnRefresh.setOnClickListener(this.refreshListener);

        Button btnSave = (Button)findViewById(R.id.btnSaveStatuses);
        btnSave.setOnClickListener(this.saveListener);

        loadStatuses();
    }

    public void loadStatuses(){

        this.notFoundView.setVisibility(View.INVISIBLE);
        this.notFoundViewAlt.setVisibility(View.INVISIBLE);
        HashMap<String, String> storeParams = null;
        try {
            StoreDao store  = new StoreDao(context);
            store.close();
            storeParams  = store.getStoreMapById(this.connectionConfig);
            // An empty map means no row exists for this connection id; the screen then stays blank
            // with both messages hidden, as it does when the lookup throws.
            if(storeParams.size() == 0) return;
        } catch (Exception e){
            Timber.d(e);
            return;
        }

        String store_url = storeParams.get("store_url");
        if(
            store_url.equals("")
                    || store_url.equals("http://")
                 || !ServerConnection.isNetworkAvailable(this.context)
        ) {
            this.notFoundViewAlt.setVisibility(View.VISIBLE);
        } else {
            QueryParams params = new QueryParams();
            params.put("call_function", "get_orders_statuses");
            LoadStatusesTask load = new LoadStatusesTask(this.context);
            AsyncTask.Status status  = load.getStatus();
            if(status.toString().equals("RUNNING")) {
                return;
            }
            load = new LoadStatusesTask(this);
            load.execute(params);
        }
    }

    /**
     * A parse error is only logged, and statuses keeps its earlier value; if that value is null,
     * the list is left untouched.
     */
    public void showStatuses(JSONArray response){
        try {
            this.statuses = this.parseStatuses(response);
        } catch (JSONException e) {
            Timber.d(e);
        }
        if(this.statuses != null) {
            this.adapter = new StatusAdapter(this, R.layout.order_statuses, this.statuses);

            final ListView lv = (ListView)findViewById(R.id.statuses_list);
            lv.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            lv.setAdapter(this.adapter);
            lv.setClickable(false);

            // store the initial selection
            if(this.intent.getBooleanExtra("set_all_check", false)){
                // With no saved filter, parseStatuses checks every item, so this writes every
                // status id at once, without waiting for Save.
                saveSelection();
            }
            lv.setOnItemClickListener(new StatusItemClickListener(this));
        }
    }

    /**
     * Shows a progress dialog on the UI thread, then passes whatever doInBackground returns to
     * showStatuses; a null result reaches parseStatuses as a null array, which shows the not-found
     * text.
     */
    class LoadStatusesTask extends AsyncTask<QueryParams, Integer, JSONArray> {
        JSONArray result = null;
        public ProgressDialog pd;
        public Context context;

        public LoadStatusesTask (Context context){
            this.context = context;
        }

        @Override
        protected JSONArray doInBackground(QueryParams... params) {
            ServerConnection sc = new ServerConnection();
            sc.setStatsEnabled(true);
            return this.result;
        }


        @Override
        protected void onPreExecute(){
            super.onPreExecute();

            this.pd = new ProgressDialog(this.context);
            this.pd.setMessage(getString(R.string.wg_loading));
            this.pd.show();
        }

        @Override
        protected void onPostExecute(JSONArray result) {
            if(this.pd != null) this.pd.dismiss();
            this.pd = null;
            showStatuses(result);
        }
    }

    /**
     * Builds two strings from the checked items: ids joined by | and names joined by a comma. For
     * A (id 1, checked), B (id 2, unchecked) and C (id 3, checked) it saves 1|3 and the label "A,
     * C". With all three checked it saves 1|2|3 and an empty label; with none checked both strings
     * are empty. Without a network, both saved strings are empty.
     */
    public void saveSelection(){
        String statusesString = "";
        String statusesName = "";
        // Becomes true once any item is unchecked; it decides whether the name label is kept.
        boolean noAnyCheck = false;
        if(ServerConnection.isNetworkAvailable(this.context)) {
            if (this.statuses != null && this.statuses.size()>0){
                for(int i = 0; i< this.statuses.size(); i++){
                    StatusItem item = this.statuses.get(i);
                    if(item.isChecked()) {
                        statusesName += item.getName() + ", ";
                        statusesString += item.getId() + "|";
                    }
                    else noAnyCheck = true;

                }

                // Drops the trailing | left by the loop.
                if(statusesString.length() >0) statusesString = statusesString.substring(0, statusesString.length()-1);
                // Drops the trailing comma and space only when some item was unchecked; when every
                // item is checked, the label is cleared.
                if(statusesName.length() > 0 && noAnyCheck) statusesName = statusesName.substring(0, statusesName.length()-2);
                else if (!noAnyCheck) statusesName = "";
            }
            // The pending status filter on the application object is cleared whenever a network is
            // available.
            MainApp.getInstance().setPendingStatusFilter(null);
        }

        SharedPreferences.Editor editor = prefs.edit();
        // Both keys end with the connection id, as in orders_statuses_3, and commit writes them
        // synchronously before the broadcast below.
        editor.putString("orders_statuses_" + String.valueOf(this.connectionConfig), statusesString);
        editor.putString("btn_orders_statuses_" + String.valueOf(this.connectionConfig), statusesName);
        editor.commit();

        if(this.fromEditPref) {

            Intent intent = new Intent("update_widget_on_edit_pref");
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }

    /**
     * Each JSON object needs st_id and st_name strings, or getString throws and showStatuses logs
     * the error. An item starts checked when no filter is saved or when its st_id is in the saved
     * pipe list. A null or empty array shows the not-found text and returns an empty list.
     */
    public  ArrayList<StatusItem> parseStatuses(JSONArray arrStatuses) throws JSONException {
        ArrayList<StatusItem> statuses = new ArrayList<>();
        String ordersStatuses = prefs.getString("orders_statuses_" + String.valueOf(this.connectionConfig), "");
        if(arrStatuses != null && arrStatuses.length()>0) {
            boolean checked;
            for (int i = 0, count = arrStatuses.length(); i < count; i++) {
                JSONObject jsonObj = arrStatuses.getJSONObject(i);
                checked = ordersStatuses.equals("") || containsStatus(jsonObj.getString("st_id"), ordersStatuses.trim());

                statuses.add(
                        new StatusItem(jsonObj.getString("st_id"),  jsonObj.getString("st_name"), checked)
                );
            }
        }else {
            this.notFoundView.setVisibility(View.VISIBLE);
        }
        return statuses;
    }

    /**
     * Matches whole segments only: 5 is found in 1|5|7, but 1 is not found in 11|2. Empty segments
     * from doubled bars never match, and an empty list returns false.
     */
    public static boolean containsStatus(String statusId, String statusesString) {
        if(statusesString.equals("")) return false;
        String[] statusesIds = statusesString.split("\\|");
        for (String statusesId : statusesIds) {
            if (statusId.equals(statusesId) && !statusesId.equals(""))
                return true;
        }
        return false;
    }

    /**
     * Model for one status row; checked is the only field changed after construction, by
     * CheckBoxClickListener and StatusItemClickListener.
     */
    public class StatusItem {
        String id = null;
        String name = null;
        boolean checked = false;

        public StatusItem(String id, String name, boolean checked){
            this.id = id;
            this.name = name;
            this.checked = checked;
        }
        public String getId(){
            return this.id;
        }
        public String getName(){
            return this.name;
        }
        public boolean isChecked(){
            return this.checked;
        }
        public void setChecked(boolean isChecked) {
            this.checked = isChecked;
        }
    }

    class StatusAdapter extends ArrayAdapter<StatusItem> {
        /**
         * addAll copies references, not items, so the adapter and the activity share the
         * StatusItem objects.
         */
        private ArrayList<StatusItem> items= new ArrayList<>();

        public StatusAdapter(Context context, int textViewResourceId, ArrayList<StatusItem> objects) {
            super(context, textViewResourceId, objects);
            this.items.addAll(objects);
        }

        private class ViewHolder {
            CheckBox checkBox;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder = null;
            // Inflation and listener setup happen once per row view; a recycled view reuses the
            // holder stored in its tag.
            if (convertView == null) {
                LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = vi.inflate(R.layout.status_info, null);

                holder = new ViewHolder();
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox1);
                convertView.setTag(holder);

                // One listener per inflated view is enough for recycled rows, because it reads the
                // item from the box's tag, which is reset on every bind.
                holder.checkBox.setOnClickListener( new CheckBoxClickListener(this) );
            }
            else {
                holder = (ViewHolder) convertView.getTag();
            }
            StatusItem item = items.get(position);
            holder.checkBox.setText(item.getName());
            // Setting the state on every bind keeps a recycled box from showing the previous row's
            // check.
            holder.checkBox.setChecked(item.isChecked());
            holder.checkBox.setTag(item);
            return convertView;
        }
    }
}
