/*
 * Shows order statuses as a multi-choice list in which each row's check state follows the
 * StatusModel's selected flag. getView reuses recycled rows through a view holder that caches the
 * CheckedTextView. It then sets the list's checked state for that position, the label text, and a
 * text colour looked up for the status code in the given connection, falling back to black.
 */
package com.tordabex.orders;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;

import com.Magento.MobileAssistant.R;
import com.tordabex.connection.ConnectionConfig;
import com.tordabex.util.AppHelper;

import java.util.ArrayList;

public class StatusListAdapter extends ArrayAdapter<StatusModel> {

    /**
     * List passed to the constructor; rows are read from it by position.
     */
    ArrayList<StatusModel> statuses;
    Context context;
    private ConnectionConfig connectionInfo;

    public StatusListAdapter(Context context, int currencyRowResId, ArrayList<StatusModel> objects, ConnectionConfig connectionInfo) {
        super(context, currencyRowResId, objects);
        this.statuses = objects;
        this.context = context;
        this.connectionInfo = connectionInfo;
    }



    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        StatusViewHolder statusViewHolder = null;


        // A new row gets a holder stored as its view tag, and a recycled row is expected to carry
        // that holder.
        if(convertView==null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.my_select_dialog_multichoice, null);
            statusViewHolder= new StatusViewHolder();
            statusViewHolder.label = (CheckedTextView) convertView.findViewById(android.R.id.text1);
            convertView.setTag(statusViewHolder);
        }else{
            statusViewHolder=(StatusViewHolder) convertView.getTag();
        }

        StatusModel stub = statuses.get(position);



        boolean isSelected = stub.isSelected();
        // parent must be a ListView. The checked state is pushed to the list on every draw so that
        // it follows the model.
        ListView listView = (ListView) parent;
        listView.setItemChecked(position,isSelected);
        int color= AppHelper.getColorFromConnection(stub.code, Color.BLACK, connectionInfo);
        statusViewHolder.label.setTextColor(color);
        statusViewHolder.label.setText(stub.getName());

        return convertView;
    }

    private class StatusViewHolder {
        CheckedTextView label;

    }

}
