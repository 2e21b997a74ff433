/*
 * Shows a store connection's order statuses in a list and lets the user change the color of each
 * one. When the activity is created, the statuses are either read from the database rows cached
 * for the connection or requested from the server by LoadStatusesTask. Loaded rows replace the
 * stored ones and are then reloaded, or in preview mode they are only parsed. populateList joins
 * each status with a color from the connection's JSON map (or the default map) and binds the list.
 * Tapping a row adds an a_2 fragment, whose callback a writes a color into that row, and
 * serializeColors turns the rows back into JSON.
 */
package com.tordabex.connection.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.Magento.MobileAssistant.R;
import com.tordabex.MainApp;
import com.tordabex.connection.ConnectionConfig;
import com.tordabex.connection.ContentValuesAdapter;
import com.tordabex.connection.QueryParams;
import com.tordabex.connection.ServerConnection;
import com.tordabex.database.StoreStatusDao;
import com.tordabex.preferences.PreferenceController;
import com.tordabex.util.AppHelper;
import com.tordabex.util.ConnectionErrorHandler;
import com.tordabex.util.HexUtils;
import com.tordabex.util.ResponseParser;
import com.alvivex.a_2;
import com.google.gson.Gson;
import timber.log.Timber;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StatusColorDialog extends DialogFragment implements AdapterView.OnItemClickListener, a_2.a_3 {

	/**
	 * Taken from the host activity in onCreate and used by the task, the DAO, the progress dialog
	 * and the adapter.
	 */
	Context context;
	Activity activity;
	PreferenceController preferences;
	
	LoadStatusesTask loadTask;
	/**
	 * Shared by LoadStatusesTask and reloadFromDatabase; whichever path finishes first dismisses
	 * it if it is still showing.
	 */
	ProgressDialog progressDialog;
	
	/**
	 * Inflated in onCreateDialog; populateList finds the list inside it, so any load has to finish
	 * after onCreateDialog has run.
	 */
	View dialogView;
	
	/**
	 * Stays null until populateList binds rows; serializeColors falls back to the default colors
	 * while it is null.
	 */
	ContentValuesAdapter adapter;
	
	/**
	 * Must be set before onActivityCreated runs. Its connectionId keys the database rows and the
	 * check-date preference, and statusColors holds the JSON code-to-color map.
	 */
	public ConnectionConfig connection;
	/** Do not save results, only preview statuses */
	public boolean previewOnly;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		context = getActivity();
		
		preferences = new PreferenceController(context);
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {       
		
		dialogView = View.inflate(getActivity(), R.layout.status_color_settings, null);

		android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity());
		
        builder.setView(dialogView);      

		View customTitle = android.view.View.inflate(getActivity(), R.layout.list_custom_title, null);
		
		customTitle.findViewById(R.id.check_all).setVisibility(View.GONE);
		
		builder.setCustomTitle(customTitle);
		builder.setCancelable(true);		
		
		builder.setPositiveButton(context.getResources().getString(R.string.btn_apply), null);		
		builder.setNeutralButton(context.getResources().getString(R.string.action_refresh), null);		
		builder.setNegativeButton(context.getResources().getString(R.string.str_default), null);		
            
		AlertDialog dialog = builder.create();
        // The buttons exist only once the dialog has been created and shown; getButton would
        // return null before this call.
        dialog.show();
        
        // Override parent onclick listeners in order to prevent dialog close on buttons click
        dialog.getButton(DialogInterface.BUTTON_POSITIVE)
        	.setOnClickListener(new ConfirmClickListener(this, dialog));
			
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL)
			.setOnClickListener(new ReloadClickListener(this));

        dialog.getButton(DialogInterface.BUTTON_NEGATIVE)
			.setOnClickListener(new StatusesLoadClickListener(this));
		
		return dialog;
    }
	
	/**
	 * Requests the order statuses over the network on a background thread, then updates the list
	 * or the database on the UI thread.
	 */
	class LoadStatusesTask extends AsyncTask<Void, Void, JSONArray> {

		QueryParams params;
		
		@Override
		protected JSONArray doInBackground(Void... arg0) {
			
			ServerConnection apiConnection = new ServerConnection();
			
			apiConnection.setStoreConfig(connection);
			// params is built in onPreExecute, which runs on the UI thread before doInBackground,
			// so it is ready at this point.
			apiConnection.setParams(params);
			
			com.tordabex.connection.ErrorInfo response = apiConnection.requestModule();
			
			// A failed or empty response gives null or an empty array here, and onPostExecute
			// reports that as an error.
			return ResponseParser.parseJsonArray(response);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			
			// On cancellation onPostExecute is not called, so the progress dialog must be closed
			// here or it would stay on screen.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}

		@Override
		protected void onPreExecute() {
			
			progressDialog = new ProgressDialog(context);
			progressDialog.setMessage(context.getResources().getString(R.string.wg_loading));
			progressDialog.show();
			
			params = new QueryParams();
			params.put("call_function", "get_orders_statuses");
		}

		@Override
		protected void onPostExecute(JSONArray result) {
			
			// The fragment may have been detached while the request was running; the result is
			// then dropped, because context and views are no longer usable.
			if (getActivity() == null || !isAdded()) {
				return;
			}
			
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			
			if (result != null && result.length() > 0) {
				
				if (!previewOnly) {
					
					// current date time
					Calendar cal = Calendar.getInstance();
			        cal.setTime(new Date());
			        // The key last_statuses_check_<connectionId>, for example
			        // last_statuses_check_7, is the one onActivityCreated checks with
			        // isDateSavedToday, so saving it lets a later opening use the database instead
			        // of the server.
			        long millis = cal.getTimeInMillis();

					// Save check date to preferences
			        new PreferenceController(context).setLong("last_statuses_check_" + connection.connectionId, millis);
					
					// Save statuses to DB
					saveStatuses(result);					
				} else {
		        	
					// Preview mode shows the rows directly and writes neither the database nor the
					// check date.
					parseStatuses(result);
				}
				
			} else {
				new ConnectionErrorHandler(context, activity).showError(1555565);
			}
		}
	}
    
	/**
	 * Populate list of statuses (parse raw response)
	 */
	private void parseStatuses(JSONArray result) {

		int resultsCount = result.length();
		JSONObject row;
		
		ContentValues values;
		List<ContentValues> statuses = new ArrayList<ContentValues>();
		
		// A row missing st_id or st_name is logged and skipped, so the list can be shorter than
		// the response. The code and name keys are the ones populateList and serializeColors read.
		for (int i = 0; i < resultsCount; i++) {
			
			try {
				row = result.getJSONObject(i);
				
				values = new ContentValues();
				values.put("code", row.getString("st_id"));
				values.put("name", row.getString("st_name"));
				
				statuses.add(values);
			} catch (JSONException e) {
				Timber.e(e);
			}
		}
		
		// Set status list
		populateList(statuses);
	}

	/**
	 * Reload statuses from the database
	 */
	final void reloadFromDatabase() {
		
		// Reached both after a server load and straight from onActivityCreated, so a progress
		// dialog may or may not be open.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		
		StoreStatusDao dao = new StoreStatusDao(context);
		// Only the rows stored for this connection are returned.
		List<ContentValues> statuses = dao.getByConnection(connection.connectionId);
		
		populateList(statuses);
	}
	
	/**
	 * Serialize chosen colors to the json string
	 */
	final String serializeColors() {
		
		// The default map is returned when no list is bound yet or the list has no rows.
		String jsonValue = MainApp.orderStatusColors;
		
		if (adapter != null) {
			
			Map<String, String> colors = new HashMap<String, String>();
			ContentValues row;
			
			int count = adapter.getCount();
			
			// For example, rows {code pending, color #ff0000} and {code complete, color #000000}
			// give {"pending":"#ff0000","complete":"#000000"}; if two rows share a code, the later
			// row's color wins.
			for (int i = 0; i < count; i ++) {
				row = adapter.getItem(i);
				colors.put(row.getAsString("code"), row.getAsString("color"));
			}
			
			// An empty map keeps the default JSON instead of producing "{}".
			if (colors.size() > 0) {			
				Gson json = new Gson();
				jsonValue = json.toJson(colors);	
			}
		}
		
		return jsonValue;
	}
	
	private void saveStatuses(JSONArray result) {
		
		int resultsCount = result.length();
		JSONObject row;
		
		ContentValues values;
		List<ContentValues> statuses = new ArrayList<ContentValues>();
		
		for (int i = 0; i < resultsCount; i++) {
			
			try {
				row = result.getJSONObject(i);
				
				values = new ContentValues();
				// conn_id ties each row to this connection so that getByConnection and
				// deleteByConnection find it.
				values.put("conn_id", connection.connectionId);
				values.put("code", row.getString("st_id"));
				values.put("name", row.getString("st_name"));
				
				statuses.add(values);
			} catch (JSONException e) {
				Timber.e(e);
			}
		}
		
		StoreStatusDao dao = new StoreStatusDao(context);
		// Deleting and then inserting replaces the whole set. If every row failed to parse, the
		// stored rows are still deleted and the reload that follows reports an error.
		dao.deleteByConnection(connection.connectionId);
		dao.insertAll(statuses);
		
		// The list is rebuilt from what was stored, not from the parsed rows.
		reloadFromDatabase();
	}
	
	/**
	 * Set adapter to the list
	 */
	private void populateList(List<ContentValues> statuses) {
		
		// With no rows, an error is shown and any list already bound is left unchanged.
		if (statuses == null || statuses.size() <= 0) {
			new ConnectionErrorHandler(context, activity).showError(1555565);
			return;
		}

		// If current connection has no colors, use the default colors
		String jsonColors = connection.statusColors;
		
		if (jsonColors == null || jsonColors.length() <= 0) {
			jsonColors = MainApp.orderStatusColors;
			// Writes the defaults back to the connection, so later reads of statusColors see them
			// too.
			connection.statusColors = jsonColors;
		}
		
		// Gson needs the generic Type supplied by ParamsRequest to build a Map<String, String>
		// rather than an untyped map.
		Type colorsType = new ParamsRequest(this).getType();
		Gson json = new Gson();
		Map<String, String> colors = (Map<String, String>) json.fromJson(jsonColors, colorsType);
		
		ContentValues row;
		String status, color;
		
		for (int i = 0; i < statuses.size(); i++) {			

			row = statuses.get(i);
			status = row.get("code").toString();

			// For example, with colors {"pending":"#ff0000"}, pending gets #ff0000, while
			// complete, which is absent, falls to "" and then to #000000. A key that maps to null
			// or "" also becomes #000000.
			if (colors != null && colors.containsKey(status)) {
				color = (String) colors.get(status);
			} else {
				color = "";
			}
			
			if (color == null || color.equals("")) {
				color = "#000000";
			}
			
			row.put("color", color);
			statuses.set(i, row);
		}
		
		// A new adapter replaces the old one on every call, so color edits that have not been
		// serialized are lost on reload.
		adapter = new ContentValuesAdapter(context, R.layout.color_status_list_item, statuses);
		ListView listView = (ListView) dialogView.findViewById(R.id.statuses_color_list);
		
    	listView.setEmptyView(dialogView.findViewById(android.R.id.empty));
    	
    	listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    	listView.setAdapter(adapter);
    	// A tap on any row goes to onItemClick with that row's position.
    	listView.setOnItemClickListener(this);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
	   super.onActivityCreated(savedInstanceState);	        
	   
	   // Without a connection nothing is loaded and only the error is shown.
	   if (connection == null) {			
		   new ConnectionErrorHandler(context, activity).showError(1555561);
		   return;
	   }
	   
	   boolean dataIsActual = false;
	   
	   // The cached rows are used only for a saved connection (id above 0) outside preview mode.
	   // Preview mode or an id of 0 leads to a server request.
	   if (connection.connectionId > 0 && !previewOnly) {
		   
		   dataIsActual = AppHelper.getInstance().isDateSavedToday("last_statuses_check_" + connection.connectionId);
	   }
	   
	   if (dataIsActual) {
		   reloadFromDatabase();
	   } else {
		   loadTask = new LoadStatusesTask();
		   loadTask.execute();
	   }
	}	
	
	/**
	 * Current color change listener
	 */
	public interface ColorPickListener {
		public void onColorPicked(String color);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		// The tapped row view is cast to TextView, and its current text color is passed on
		// together with the row position.
		int color = ((TextView) view).getCurrentTextColor();

		FragmentManager fm = getFragmentManager();						
	    Fragment prev = fm.findFragmentByTag("alvivex");
	    
	    FragmentTransaction ft = fm.beginTransaction();

	    // Looking up the tag "alvivex" avoids adding a second fragment; an existing one is shown
	    // again, otherwise a new one is created with this dialog as its callback.
	    if (prev == null) {	        
	    	a_2 colorPicker = a_2.a(StatusColorDialog.this, color, position);
	        ft.add(colorPicker, "alvivex");
	    } else {
	        ft.show(prev);
	    }
	    
	    ft.commit();
	}

	@Override
	public void onCancel() {
	}
	
	@Override
	public void a(int mId, int mColor, int position) {
		// position selects the adapter row, whose color becomes the padded hex string computed
		// from mId and mColor. The change lives only in the adapter rows until serializeColors
		// reads them, and notifyDataSetChanged redraws the list.
		adapter.getItem(position).put("color", HexUtils.toPaddedHex(com.alvivex.a.a_2.a(com.alvivex.a.a_2.a(mId, mColor))));
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		
		// dismissAllowingStateLoss lets the dismissal commit even after the host has saved its
		// state, where dismiss would throw.
		dismissAllowingStateLoss();
	}
}
