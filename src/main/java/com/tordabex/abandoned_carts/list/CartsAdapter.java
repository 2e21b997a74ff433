/*
 * Binds the shared cart list to RecyclerView rows. Each cart gets a cart row, and a null entry,
 * which marks the loading row, gets a spinner row. The adapter tracks one selected position,
 * highlights that row and lets CartClickListener move the selection. It opens a cart's details in
 * the two-pane activity or, in one-pane mode, as a new fragment. Because the list is the
 * presenter's own instance, every change to it must be followed by a notify call.
 */
package com.tordabex.abandoned_carts.list;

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
import com.tordabex.abandoned_carts.AbandonedCartModel;
import com.tordabex.abandoned_carts.details.CartDetailsFragment;
import com.tordabex.util.DateUtils;
import com.tordabex.util.ResponseParser;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;

import java.util.ArrayList;
import java.util.List;

class CartsAdapter extends RecyclerSwipeAdapter<RecyclerView.ViewHolder> {

    /**
     * Index of the highlighted row. It stays NO_POSITION (-1) until a row is tapped or
     * selectDefaultCart picks the first cart.
     */
    int selectedPosition = RecyclerView.NO_POSITION;
    private List<AbandonedCartModel> carts;
    private Activity activity;

    /**
     * View types: a non-null cart gets typeCart, and the null loading entry gets typeProgress.
     */
    private final int typeCart = 1;
    private final int typeProgress = 0;

    CartsAdapter(Activity activity, ArrayList<AbandonedCartModel> carts) {
        this.carts = carts;
        this.activity = activity;
    }

    @Override
    public int getSwipeLayoutResourceId(int i) {
        return R.id.swipe;
    }

    @Override
    public int getItemCount() {
        if (carts != null) {
            return carts.size();
        } else return 0;
    }

    @Override
    public int getItemViewType(int position) {
        return carts.get(position) != null ? typeCart : typeProgress;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The spinner row has no cart data to bind.
        if (holder instanceof ProgressViewHolder) {
            ((ProgressViewHolder) holder).progressBar.setIndeterminate(true);
        } else {
            AbandonedCartModel cart = carts.get(position);

            // Selection state and the click listener are set again on every bind, because recycled
            // rows still carry the previous cart's state. The listener captures this position and
            // this cart.
            bindCartView((CartViewHolder) holder, cart);
            ((CartViewHolder) holder).cardLayout.setSelected(selectedPosition == position);
            ((CartViewHolder) holder).cardLayout.setOnClickListener(
                    new CartClickListener(this, position, holder, cart));
            // mItemManger is inherited from RecyclerSwipeAdapter; the row's swipe layout is bound
            // to it at this position.
            mItemManger.bind(((CartViewHolder) holder).itemView, position);
            ((CartViewHolder) holder).itemView.setTag(cart);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;

        if (viewType == typeCart) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.order_list_item, parent, false);
            holder = new CartViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.progressbar_item, parent, false);
            holder = new ProgressViewHolder(view);
        }

        return holder;
    }

    private void bindCartView(CartViewHolder holder, AbandonedCartModel cart) {
        holder.customerName.setText(cart.getCustomer());
        // Carts have no status, so the row's status view is hidden.
        holder.orderStatus.setVisibility(View.GONE);
        holder.totalPaid.setText(cart.getCart_total());
        holder.dateAdded.setText(DateUtils.formatDbDateTime(cart.getDate_add()));
        // The HTML makes only the count bold, for example the label followed by <b>3</b>.
        holder.productsCount.setText(ResponseParser.fromHtml(MainApp.getInstance().getResources().getString(R.string.strcln_products) + " <b>" + cart.getCart_count_products() + "</b>"));
        // The store name is shown only when the current connection has show_store_name set to 1.
        if (MainApp.getInstance().getCurrentConnection().showStoreName == 1) {
            holder.shopName.setVisibility(View.VISIBLE);
            holder.shopName.setText(ResponseParser.fromHtml(MainApp.getInstance().getResources().getString(R.string.str_store) + ": <b>" + cart.getShop_name() + "</b>"));
        } else {
            holder.shopName.setVisibility(View.GONE);
        }
        String orderNumber = cart.getId_cart();
        String orderNumberPattern = MainApp.getInstance().getResources().getString(R.string.strcln_cart_id) + "<b>" + orderNumber + "</b>";
        holder.idOrder.setText(ResponseParser.fromHtml(orderNumberPattern));
    }

    public void selectDefaultCart() {
        // Runs only when there is at least one cart and the selection lies inside the list. With
        // no selection (-1) it falls back to the first cart. For example, with 10 carts and
        // selection 12 nothing opens.
        if (carts.size() > 0 && carts.size() > selectedPosition) {
            if (selectedPosition == -1) {
                selectedPosition = 0;
            }
            openCartDetail(carts.get(selectedPosition));
        }
    }

    void openCartDetail(AbandonedCartModel cart) {
        // Two-pane mode hands the cart to the TwoPaneActivity; one-pane mode shows a new
        // CartDetailsFragment under the tag abandonedOrderDetailFragment. Each cast requires the
        // activity to be the matching type.
        if (MainApp.getInstance().isTwoPane()) {
            ((TwoPaneActivity) activity).openFragment(44, cart);
        } else {
            CartDetailsFragment detailsFragment = new CartDetailsFragment();
            detailsFragment.bindData(cart);
            ((OnePaneActivity) activity).showFragment("abandonedOrderDetailFragment", detailsFragment);
        }
    }

    private static class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        private ProgressViewHolder(View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.progressBar1);
        }
    }

    class CartViewHolder extends RecyclerView.ViewHolder {
        LinearLayout cardLayout;
        SwipeLayout swipeLayout;
        TextView idOrder;
        TextView customerName;
        TextView totalPaid;
        TextView orderStatus;
        TextView dateAdded;
        TextView productsCount;
        TextView shopName;

        CartViewHolder(View itemView) {
            super(itemView);
            cardLayout = itemView.findViewById(R.id.card_item_layout);

            swipeLayout = itemView.findViewById(R.id.swipe);
            // Swiping is switched off, so rows respond only to taps.
            swipeLayout.setSwipeEnabled(false);

            customerName = itemView.findViewById(R.id.customer_name);
            totalPaid = itemView.findViewById(R.id.total_paid);
            orderStatus = itemView.findViewById(R.id.ord_status);
            dateAdded = itemView.findViewById(R.id.date_add);
            productsCount = itemView.findViewById(R.id.count_prods);
            idOrder = itemView.findViewById(R.id.id_order);
            shopName = itemView.findViewById(R.id.shop_name);
        }
    }
}
