/*
 * Binds the orders list to RecyclerView rows: each order gets a card or plain row, and a null
 * entry gets a progress footer. The list is stored as given, so code elsewhere that changes it
 * must follow each change with the matching notify call. selectedPosition and focusOrderId are
 * package-visible state shared with the click listeners. Binding highlights the selected row, a
 * tap moves the selection, and showOrderDetails opens the order either in the two-pane detail area
 * or as a one-pane fragment.
 */
package com.tordabex.orders.list;

import android.app.Activity;
import android.graphics.Color;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.Magento.MobileAssistant.R;
import com.tordabex.MainApp;
import com.tordabex.OnePaneActivity;
import com.tordabex.ParentActivity;
import com.tordabex.TwoPaneActivity;
import com.tordabex.orders.detail.OrderDetailsFragment;
import com.tordabex.orders.OrderModel;
import com.tordabex.util.AppHelper;
import com.tordabex.util.DateUtils;
import com.tordabex.util.ResponseParser;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;

import java.util.ArrayList;
import java.util.List;

public class OrdersAdapter extends RecyclerSwipeAdapter<RecyclerView.ViewHolder> {
    Activity activity;
    PopupMenu.OnMenuItemClickListener menuItemListener;
    /**
     * -1 means no row is selected; ItemClickListener and openFirstOrder set it, and clearOrders
     * resets it to -1.
     */
    int selectedPosition = -1;
    /**
     * Id of an order to highlight once its row binds; 0 means none. While it is positive,
     * openFirstOrder does nothing, until a row tap sets it back to 0.
     */
    int focusOrderId = 0;
    private List<OrderModel> orders;
    /**
     * Chosen once in the constructor; picks the card layout or the plain row layout for every
     * order row.
     */
    private boolean useCardLayout;

    /**
     * Order rows use type 1, while null entries (the loading footer) use type 0.
     */
    private final int viewTypeOrder = 1;
    private final int viewTypeProgress = 0;

    /**
     * Names the SwipeLayout id that the swipe library looks for in each row; it matches the view
     * OrderViewHolder finds.
     */
    @Override
    public int getSwipeLayoutResourceId(int i) {
        return R.id.swipe;
    }

    public OrdersAdapter(Activity activity, List<OrderModel> nameOfOrders,
                         boolean useCardLayout) {
        this.orders = nameOfOrders;
        this.activity = activity;
        this.useCardLayout = useCardLayout;

    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so getItemViewType is never called on it.
        return (orders != null ? orders.size() : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // a null entry stands for the loading footer
        return orders.get(position) != null ? viewTypeOrder : viewTypeProgress;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Footer rows only need a spinning indicator and carry no order data.
        if (holder instanceof ProgressViewHolder) {
            ((ProgressViewHolder) holder).progressBar.setIndeterminate(true);
            return;
        }

        final OrderModel order = orders.get(position);
        final OrderViewHolder orderHolder = (OrdersAdapter.OrderViewHolder) holder;

        bindOrderFields(orderHolder, order);
        // A new listener is made on every bind because recycled holders show a different order
        // each time.
        orderHolder.changeStatusButton.setOnClickListener(new ChangeStatusClickListener(this, order));

        // Example: focusOrderId 42 and the order at position 5 has id 42, so selectedPosition
        // becomes 5 and row 5 binds as selected.
        if (focusOrderId > 0 && order.getOrderId() == focusOrderId) {
            selectedPosition = position;
        }
        // Both branches set the state because a recycled holder keeps the selected flag from the
        // row it showed before.
        if (selectedPosition == position) {
            orderHolder.itemLayout.setSelected(true);
        } else {
            orderHolder.itemLayout.setSelected(false);
        }


        orderHolder.itemLayout.setOnClickListener(new ItemClickListener(this, position, holder, order));

        // The long-press menu is wired only in a TwoPaneActivity whose currentSection is 1 or in
        // any OnePaneActivity, and only after setMenuItemClickListener has run.
        if (((activity instanceof TwoPaneActivity && ((TwoPaneActivity) activity).currentSection == 1)
                || (activity instanceof OnePaneActivity)) && menuItemListener != null) {
            orderHolder.itemLayout.setOnLongClickListener(new ItemLongClickListener(this, order));
        }

        // Registers the row with the swipe library's item manager so it can track this position's
        // open or closed state.
        mItemManger.bind(orderHolder.itemView, position);

        orderHolder.itemView.setTag(order);
    }

    @Override // RecyclerView.Adapter
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder rowView;

        if (viewType == viewTypeOrder) {
            // Only order rows follow useCardLayout; the footer always uses the progress bar
            // layout.
            View root = useCardLayout ?
                    LayoutInflater.from(activity).inflate(R.layout.order_list_item_card, parent, false)
                    : LayoutInflater.from(activity).inflate(R.layout.order_list_item, parent, false);

            rowView = new OrderViewHolder(root);
        } else {
            View root = LayoutInflater.from(activity).inflate(R.layout.progressbar_item, parent, false);

            rowView = new ProgressViewHolder(root);
        }

        return rowView;
    }

    /**
     * Example: with 10 orders, selectedPosition -1 and focusOrderId 0, it selects row 0 and opens
     * it. With selectedPosition 3, it reopens row 3. With selectedPosition 10, or with an empty
     * list, it returns without opening anything.
     */
    public void openFirstOrder() {
        int size = orders.size();
        if(size < 1 || size <= selectedPosition || focusOrderId != 0 ) {
            return;
        }

        if(selectedPosition == -1 ){
            selectedPosition = 0;
        }

        OrderModel order = this.orders.get(selectedPosition);

        showOrderDetails(order);
    }

    /**
     * Replaces the list and rebinds every row, since a page can add several orders at once.
     */
    public void setOrders(ArrayList<OrderModel> orders) {
        this.orders = orders;
        notifyDataSetChanged();
    }

    /**
     * Finds the first row with the same order id, copies that order's status code and label, and
     * redraws only that row. If no row matches, nothing changes.
     */
    public void updateOrderStatus(OrderModel orderModel) {
        int size = orders.size();
        if (size < 1) {
            return;
        }
        for (int i = 0; i < size; i++) {
            OrderModel order = orders.get(i);
            if (order.getOrderId() == orderModel.getOrderId()) {
                order.setStatus_code(orderModel.getStatus_code());
                order.setOrd_status(orderModel.getOrd_status());
                notifyItemChanged(i);
                return;
            }
        }
    }

    /**
     * In two-pane mode the activity must be a TwoPaneActivity, otherwise a OnePaneActivity; any
     * other activity fails the cast.
     */
    final void showOrderDetails(OrderModel order) {
        if (MainApp.getInstance().isTwoPane()) {
            // When the two-pane activity reports the "OrderCustomerDetails" connection, no details
            // are opened.
            if ("OrderCustomerDetails".equals(((TwoPaneActivity) activity).loadConnection())) {
                return;
            }

            // The fragment type code depends only on whether the dashboard fragment tag is
            // "customersFragment".
            int type = ParentActivity.DASHBOARD_FRAGMENT_TAG.equals("customersFragment") ? 222 : 11;
            ((TwoPaneActivity) activity).openFragment(type, order);
        } else {
            // In one-pane mode, a fresh details fragment is bound to the order and shown by tag.
            OrderDetailsFragment details = new OrderDetailsFragment();
            details.bindData((Object) order);

            ((OnePaneActivity) activity).showFragment("OrderDetailsFragment", details);
        }
    }

    private void bindOrderFields(OrdersAdapter.OrderViewHolder orderHolder, OrderModel order) {
        orderHolder.customerName.setText(order.getCustomer());
        orderHolder.orderStatus.setText(order.getOrd_status());
        int statusColor = AppHelper.getColor(order.getStatus_code(), Color.BLACK);
        orderHolder.orderStatus.setTextColor(statusColor);

        orderHolder.totalPaid.setText(ResponseParser.parseHtml(order.getTotal_paid()));
        orderHolder.dateAdded.setText(DateUtils.formatDbDateTime(order.getDate_add()));

        // The label is built as HTML so that the count shows in bold after the localized
        // "products" text.
        orderHolder.productCount.setText(ResponseParser.parseHtml(
                activity.getResources().getString(R.string.strcln_products) + " <b>" + order.getCount_prods() + "</b>"
        ));

        // The store name is shown only when a connection exists, its showStoreName is 1 and the
        // order has a shop name. Otherwise the view is set to GONE, so a recycled row does not
        // keep an old name.
        if (MainApp.getInstance().getCurrentConnection() != null
                && MainApp.getInstance().getCurrentConnection().showStoreName == 1
                && order.getShop_name() != null) {
            orderHolder.shopName.setVisibility(LinearLayout.VISIBLE);
            orderHolder.shopName.setText(ResponseParser.parseHtml(
                    activity.getResources().getString(R.string.str_store) + ": <b>" + order.getShop_name() + "</b>"));
        } else {
            orderHolder.shopName.setVisibility(LinearLayout.GONE);
        }

        String orderId = order.getId_order();
        String orderNumberLbl = activity.getResources().getString(R.string.strcln_order_id) + "<b>" + orderId + "</b>";
        // Example: order number "100045" with id "45" gives the order-number label followed by
        // bold 100045 and bold 45 in brackets. A null or empty number leaves the id-only label.
        String orderNumber = order.getOrder_number();
        if (orderNumber != null && orderNumber.length() > 0) {
            orderNumberLbl = activity.getResources().getString(R.string.str_order_number)
                    + " <b>" + order.getOrder_number() + "</b> (<b>" + orderId + "</b>)";
        }

        orderHolder.orderIdText.setText(ResponseParser.parseHtml(orderNumberLbl));
    }

    /**
     * Empties the shared list in place and sends one range-removal event for all rows, so the
     * RecyclerView and the list stay the same size.
     */
    public void clearOrders() {
        this.selectedPosition = -1;
        int size = this.orders.size();

        if (size > 0) {
            for (int i = 0; i < size; i++) {
                // Removing index 0 size times clears the whole list without shifting the loop
                // index.
                this.orders.remove(0);
            }
            notifyItemRangeRemoved(0, size);
        }
    }

    public void setMenuItemClickListener(PopupMenu.OnMenuItemClickListener menuItemClickListener) {
        this.menuItemListener = menuItemClickListener;
    }

    /**
     * Holds the spinner for the null footer entry.
     */
    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            progressBar = (ProgressBar) v.findViewById(R.id.progressBar1);
        }
    }

    /**
     * Looks up every view an order row needs once, when the holder is created, for bindOrderFields
     * and the listeners.
     */
    public class OrderViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout itemLayout;
        ImageButton changeStatusButton;
        TextView customerName;
        TextView totalPaid;
        TextView orderStatus;
        TextView dateAdded;
        TextView productCount;
        TextView orderIdText;
        TextView shopName;
        SwipeLayout swipeLayout;

        public OrderViewHolder(View root) {
            super(root);

            itemLayout = (LinearLayout) root.findViewById(R.id.card_item_layout);
            swipeLayout = (SwipeLayout) root.findViewById(R.id.swipe);
            // Swiping is turned off, so rows cannot be opened by a gesture.
            swipeLayout.setSwipeEnabled(false);

            changeStatusButton = (ImageButton) root.findViewById(R.id.change_status);
            customerName = (TextView) root.findViewById(R.id.customer_name);

            totalPaid = (TextView) root.findViewById(R.id.total_paid);
            orderStatus = (TextView) root.findViewById(R.id.ord_status);
            dateAdded = (TextView) root.findViewById(R.id.date_add);
            productCount = (TextView) root.findViewById(R.id.count_prods);
            orderIdText = (TextView) root.findViewById(R.id.id_order);
            shopName = (TextView) root.findViewById(R.id.shop_name);

            // On the customers dashboard the customer name is hidden in every row.
            if (ParentActivity.DASHBOARD_FRAGMENT_TAG.equals("customersFragment")) {
                customerName.setVisibility(TextView.GONE);
            }
        }
    }
}
