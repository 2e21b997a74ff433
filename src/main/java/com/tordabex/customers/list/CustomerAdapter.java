/*
 * Shows a list of CustomerModel entries in a RecyclerView, where a null entry stands for a loading
 * row drawn as an indeterminate progress bar. Customer rows show id, name, email, a date and an
 * order count. The selected row is tracked in selectedPosition, which CustomerClickListener also
 * reads and writes. A non-zero highlightedCustomerId makes the row with that id become selected
 * when it is bound. Clicks and selectFirstCustomer both end in openCustomer, which shows the
 * details in a pane or in a new fragment depending on two-pane mode.
 */
package com.tordabex.customers.list;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.Magento.MobileAssistant.R;
import com.tordabex.MainApp;
import com.tordabex.OnePaneActivity;
import com.tordabex.TwoPaneActivity;
import com.tordabex.customer.details.CustomerDetailsFragment;
import com.tordabex.util.DateUtils;
import com.tordabex.util.ResponseParser;
import com.tordabex.widgets.ClickGuard;

import java.util.List;

class CustomerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Adapter position of the selected row, -1 when none; set by onBindViewHolder,
     * selectFirstCustomer and CustomerClickListener.
     */
    int selectedPosition = -1;
    /**
     * Returned by getItemViewType for non-null entries; null entries get progressViewType.
     */
    private final int customerViewType = 1;
    private final int progressViewType = 0;
    /**
     * Customer id whose row is marked selected when bound; 0 turns this off, and
     * CustomerClickListener resets it to 0 on a click.
     */
    int highlightedCustomerId = 0;
    private Activity activity;
    /**
     * Stored by reference and not copied; a null element marks the loading row.
     */
    private List<CustomerModel> customers;

    CustomerAdapter(Activity activity, List<CustomerModel> customers) {
        this.activity = activity;
        this.customers = customers;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so nothing is bound.
        return customers != null ? customers.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Null entries are the loading placeholders, so they get the progress layout.
        if (customers.get(position) != null) {
            return customerViewType;
        } else {
            return progressViewType;
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {


        // The holder type was chosen in onCreateViewHolder from getItemViewType, so a
        // ProgressViewHolder always belongs to a null entry.
        if (holder instanceof ProgressViewHolder) {
            ((ProgressViewHolder) holder).progressBar.setIndeterminate(true);
        } else {
            CustomerModel model = customers.get(position);
            CustomerViewHolder customerViewHolder = (CustomerViewHolder) holder;

            bindCustomerFields(customerViewHolder, model);

            // A new guard is made on each bind, so every listener has its own guard.
            final ClickGuard clickGate = new ClickGuard();

            // Example: highlightedCustomerId is 42 and the model at position 3 parses to id 42, so
            // selectedPosition becomes 3 and that card is drawn selected.
            if (highlightedCustomerId > 0 && model.getCustomerId() == highlightedCustomerId) {
                selectedPosition = position;
            }

            // Set on every bind, selected or not, so a recycled view does not keep a previous
            // row's selected state.
            customerViewHolder.cardLayout.setSelected(selectedPosition == position);

            // The listener keeps the position, holder and model from this bind.
            customerViewHolder.cardLayout.setOnClickListener(new CustomerClickListener(this, clickGate, position, holder, model));
            customerViewHolder.itemView.setTag(model);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        if (viewType == customerViewType) {
            View mainGroup = LayoutInflater.from(activity).inflate(R.layout.customer_list_item, parent, false);
            vh = new CustomerViewHolder(mainGroup);
        } else {
            View mainGroup = LayoutInflater.from(activity).inflate(R.layout.progressbar_item, parent, false);
            vh = new ProgressViewHolder(mainGroup);
        }

        return vh;
    }

    /**
     * Each label from string resources is joined with its value wrapped in <b> and parsed as HTML,
     * so the value is shown in bold. An id of "-1" marks a customer who is not registered: the id
     * is hidden, the not-registered label is shown and the date is labelled as the first order
     * date. Any other id shows the id and the registration date label.
     */
    void bindCustomerFields(CustomerViewHolder holder, CustomerModel model) {
        holder.idView.setText(ResponseParser.parseHtml(MainApp.getInstance().getResources()
                .getString(R.string.strcln_customer_id) + "<b>" + model.getId_customer() + "</b>"));
        holder.nameView.setText((model.getName()));
        holder.emailView.setText(model.getEmail());

        holder.dateView.setText(ResponseParser.parseHtml(MainApp.getInstance().getResources()
                .getString(R.string.strcln_registered)
                + " <b>" + DateUtils.formatDbDate(model.getDate_add()) + "</b>"));

        holder.ordersView.setText(model.getTotal_orders());
        holder.ordersView.setText(ResponseParser.parseHtml(MainApp.getInstance().getResources().getString(R.string.strcln_orders) + "<b>" + model.getTotal_orders() + "</b>"));
        if (model.getId_customer().equals("-1")) {
            holder.notRegisteredView.setVisibility(View.VISIBLE);
            holder.idView.setVisibility(View.GONE);
            holder.dateView.setText(ResponseParser.parseHtml(MainApp.getInstance().getResources()
                    .getString(R.string.first_order_date)
                    + " <b>" + DateUtils.formatDbDate(model.getDate_add()) + "</b>"));
        } else {
            holder.notRegisteredView.setVisibility(View.GONE);
            holder.idView.setVisibility(View.VISIBLE);
            // Only the registered branch sets the card background to white.
            holder.cardLayout.setBackgroundResource(R.color.white);
            holder.dateView.setText(ResponseParser.parseHtml(MainApp.getInstance().getResources()
                    .getString(R.string.strcln_registered)
                    + " <b>" + DateUtils.formatDbDate(model.getDate_add()) + "</b>"));
        }
    }

    public class CustomerViewHolder extends RecyclerView.ViewHolder {
        LinearLayout cardLayout;
        TextView idView;
        TextView nameView;

        TextView emailView;
        TextView dateView;
        TextView ordersView;
        View notRegisteredView;

        public CustomerViewHolder(View itemView) {
            super(itemView);

            cardLayout = (LinearLayout) itemView.findViewById(R.id.card_item_layout);
            idView = (TextView) itemView.findViewById(R.id.id_customer);
            nameView = (TextView) itemView.findViewById(R.id.customer_name);
            emailView = (TextView) itemView.findViewById(R.id.email);
            dateView = (TextView) itemView.findViewById(R.id.date_add);
            ordersView = (TextView) itemView.findViewById(R.id.total_orders);
            notRegisteredView = itemView.findViewById(R.id.txt_not_registered);
        }
    }

    /**
     * Static because it needs nothing from the adapter; it only holds the progress bar.
     */
    public static class ProgressViewHolder extends RecyclerView.ViewHolder {

        public ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            progressBar = (ProgressBar) v.findViewById(R.id.progressBar1);
        }
    }

    /**
     * Runs only when the list has rows, selectedPosition is below the size and no highlight is
     * pending. A selectedPosition of -1 becomes 0, so the first customer opens; otherwise the
     * already selected customer opens again.
     */
    public void selectFirstCustomer() {
        if (this.customers.size() > 0 && this.customers.size() > selectedPosition && highlightedCustomerId == 0) {
            if (selectedPosition == -1) selectedPosition = 0;

            openCustomer(this.customers.get(selectedPosition));
        }
    }

    /**
     * In two-pane mode the activity is a TwoPaneActivity and the details open in a pane;
     * otherwise a OnePaneActivity shows a new details fragment.
     */
    final void openCustomer(CustomerModel model) {
        if (MainApp.getInstance().isTwoPane()) {
            ((TwoPaneActivity) activity).openFragment(22, model);
        } else {
            // In one-pane mode the model is handed to a new details fragment through bindData
            // before that fragment is shown.
            CustomerDetailsFragment customerDetailsFragment = new CustomerDetailsFragment();
            customerDetailsFragment.bindData(model);
            ((OnePaneActivity) activity).showFragment("CustomerDetailsFrahment", customerDetailsFragment);
        }
    }
}
