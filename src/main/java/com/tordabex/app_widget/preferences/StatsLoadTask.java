/*
 * Loads a widget's statistics on a background thread through ServerConnection, using the query
 * params and the connection config held by its WidgetDataLoader owner. The owner's view shows a
 * refreshing state while the task runs. Afterwards the three figures come from the server reply
 * or, when that has no JSON, from the last reply cached in an internal file, and the cache is then
 * rewritten. A nonzero error id is reported as a message even when cached figures are shown.
 */
package com.tordabex.app_widget.preferences;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.tordabex.connection.ErrorInfo;
import com.tordabex.connection.QueryParams;
import com.tordabex.connection.ServerConnection;
import com.tordabex.util.ConnectionErrorMapper;
import com.tordabex.util.FileUtils;
import com.tordabex.util.ResponseParser;

import timber.log.Timber;

import java.io.IOException;
import java.io.OutputStreamWriter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Task load statistics from server.
 */

class StatsLoadTask extends AsyncTask<QueryParams, Void, ErrorInfo> {

    final WidgetDataLoader owner;

    StatsLoadTask(WidgetDataLoader owner) {
        this.owner = owner;
    }

    @Override
    protected ErrorInfo doInBackground(QueryParams... params) {
        ServerConnection connection = new ServerConnection();
        // Only the first params object is used; any further ones are ignored.
        connection.setParams(params[0]);
        connection.setStoreConfig(owner.connection);

        return connection.requestModule();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        owner.view.setRefreshing(true);
    }

    @Override
    protected void onPostExecute(ErrorInfo error) {
        super.onPostExecute(error);

        owner.view.setRefreshing(false);

        JSONObject curJsonObject = error.jsonObject;

        //if cant load from server try to load from last response
        if (curJsonObject == null) {
            // The view is cast to Context, so it must be a Context such as an Activity. The cache
            // name joins the widget and connection ids, so widget 7 on connection 3 reads
            // widget_last_data_7_3.
            String last_data = FileUtils.readInternalFile((Context) owner.view, "widget_last_data_" + owner.widgetId + "_" + owner.connectionId);
            if (!TextUtils.isEmpty(last_data)) {
                try {
                    curJsonObject = new JSONObject(last_data);
                } catch (JSONException e) {
                    Timber.e(e);
                }
            }
        }

        //update data and save result to file
        if (curJsonObject != null) {
            try {
                // All three keys are read before showStats runs, so one missing key throws
                // JSONException and leaves both the figures and the cache file untouched.
                owner.view.showStats(ResponseParser.formatValue(curJsonObject.getString("count_orders")),
                        ResponseParser.formatValue(curJsonObject.getString("count_customers")),
                        ResponseParser.formatValue(curJsonObject.getString("total_sales")));

                //save response result to file
                OutputStreamWriter outputStreamWriter;
                outputStreamWriter = new OutputStreamWriter(((Context) owner.view).openFileOutput("widget_last_data_" + owner.widgetId + "_" + owner.connectionId, 0));
                outputStreamWriter.write(curJsonObject.toString());
                outputStreamWriter.close();
            } catch (JSONException | IOException e) {
                Timber.e(e);
            }
        }

        if (error.errorId != 0) {
            owner.view.showStatusMessage(ConnectionErrorMapper.getErrorMessageResId(error.errorId));
        }
    }
}
