/*
 * Shows a connection test's results as a list inside an AlertDialog. The caller fills results with
 * ContentValues rows (title, success, type, and optionally description and auto_link) and sets the
 * two flags before the dialog is created. ResultAdapter renders each row as a title, an outcome
 * text colored by success, and an optional HTML description. Unless hideButtons is set, one button
 * opens installation instructions and, when showUpgradeButton is set, a second opens upgrade
 * instructions. Both listeners start their ACTION_VIEW intent through this fragment's context
 * field.
 */
package com.tordabex.connection.dialogs;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.Magento.MobileAssistant.R;

import java.util.List;

public class TestConnectionDialog extends DialogFragment {

    /**
     * Set in onCreate and read by onCreateDialog, the adapter and both button listeners.
     */
    Context context;

    /**
     * May be null; the adapter then reports no rows.
     */
    public List<ContentValues> results;

    public boolean showUpgradeButton = false;

    public boolean hideButtons = false;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
    
        super.onCreate(savedInstanceState);
        context = getContext();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
    
        final View dialogView = View.inflate(context, R.layout.test_connection_result, null);

        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(dialogView).setTitle(context.getString(R.string.test_dialog_title));

        final ListView listView = (ListView) dialogView.findViewById(R.id.lvResult);
        final ResultAdapter adapter = new ResultAdapter(context, R.layout.test_connection_result_item, results);
        listView.setAdapter(adapter);

        // The flags are read only here, so changing them after the dialog is created has no
        // effect.
        if (!hideButtons) {
            builder.setNegativeButton(R.string.view_installation_instructions_text,
                    new InstallInstructionsListener(this));
            if (showUpgradeButton) {
                builder.setPositiveButton(R.string.str_how_upgrade, new UpgradeInstructionsListener(this));
            }
        }

        final Dialog dialog = builder.create();
        dialog.show();

        return dialog;
    }

    /**
     * Adapter for the test result rows. It keeps its own reference to the list, so getCount and
     * getItem read that list directly.
     */
    public class ResultAdapter extends ArrayAdapter<ContentValues> {

        private Context context;

        private int layoutId;

        private List<ContentValues> items;

        ResultAdapter(final Context context, final int layoutId, final List<ContentValues> items) {
        
            super(context, layoutId, items);

            this.context = context;
            this.layoutId = layoutId;
            this.items = items;
        }

        @Override
        public int getCount() {

            // A null list yields an empty dialog instead of a NullPointerException.
            if (items == null) {
                return 0;
            }
            return items.size();
        }

        @TargetApi(Build.VERSION_CODES.N)
        @NonNull
        @Override
        public View getView(final int position, View convertView, @NonNull final ViewGroup parent) {

            ResultViewHolder state;

            // On first use the row layout is inflated and its three TextViews are cached in the
            // tag; recycled views reuse that holder.
            if (convertView == null) {

                final LayoutInflater mInflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = mInflater.inflate(layoutId, null);

                state = new ResultViewHolder();

                // Bind UI components to object
                state.titleView = (TextView) convertView.findViewById(R.id.result_title);
                state.valueView = (TextView) convertView.findViewById(R.id.result_value);
                state.descriptionView = (TextView) convertView.findViewById(R.id.result_description);

                convertView.setTag(state);
            } else {
                state = (ResultViewHolder) convertView.getTag();
            }

            final ContentValues currentItem = getItem(position);
            state.titleView.setText(currentItem.getAsString("title"));

            // The description is rendered as HTML. With auto_link also present, the text is
            // linkified afterwards and its links become clickable.
            if (currentItem.containsKey("description")) {
                if (currentItem.containsKey("auto_link")) {

                    // fromHtml with a flags argument exists only from API N; older devices use the
                    // one-argument form.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                        state.descriptionView.setText(Html.fromHtml(currentItem.getAsString("description"),
                                Html.FROM_HTML_MODE_LEGACY));
                    } else {
                        state.descriptionView.setText(Html.fromHtml(currentItem.getAsString("description")));
                    }
                    Linkify.addLinks(state.descriptionView, Linkify.ALL);
                    state.descriptionView.setLinksClickable(true);
                } else {
                    state.descriptionView.setText(Html.fromHtml(currentItem.getAsString("description")));
                }
                state.descriptionView.setVisibility(View.VISIBLE);
            } else {
                // The view is hidden when there is no description so that a recycled view does not
                // show the previous row's text.
                state.descriptionView.setVisibility(View.GONE);
            }

            // Each row must carry success and type; a missing key returns null and throws when
            // unboxed.
            final boolean isSuccess = currentItem.getAsBoolean("success");
            final int type = currentItem.getAsInteger("type");


            // For example, type 22 with success false shows the fail text in the fail color. Type
            // 11 rows show allowed or not allowed and get a click listener, and any other type
            // shows yes or no.
            switch (type) {
            case 11:
                convertView.setOnClickListener(new ResultItemClickListener(this));
                state.valueView.setText(isSuccess ? R.string.str_allowed : R.string.str_not_allowed);
                break;
            case 22:
                state.valueView.setText(isSuccess ? R.string.str_succes : R.string.str_fail);
                break;
            default:
                state.valueView.setText(isSuccess ? R.string.str_yes : R.string.str_no);
            }
            state.valueView.setTextColor(ContextCompat.getColor(context, isSuccess ? R.color.succes : R.color.fail));

            return convertView;
        }

        @Override
        public boolean isEnabled(final int position) {
        
            // Only type 11 rows are enabled, so only the rows given a click listener in getView
            // accept taps.
            return getItem(position).getAsInteger("type").equals(11);
        }

        @Override
        public ContentValues getItem(final int position) {
        
            return items.get(position);
        }

        private class ResultViewHolder {
            private TextView titleView;
            private TextView valueView;
            private TextView descriptionView;
        }
    }
}
